/**
 * Builds Sprite objects from cached resource bytes, either directly or after overlaying one
 * resource's bytes onto another's from offset 41.
 */
public final class ResourceFactory {

    public static Sprite fromBytes(byte[] data) {
        return new Sprite(data);
    }

    public static Sprite fromBytesPatched(byte[] base, byte[] patch) {
        // The overwritten span is saved first and restored after construction, so base holds its
        // original bytes on return; base needs at least 41 + patch.length bytes.
        byte[] saved = new byte[patch.length];
        System.arraycopy(base, 41, saved, 0, saved.length);
        System.arraycopy(patch, 0, base, 41, patch.length);
        Sprite s = fromBytes(base);
        System.arraycopy(saved, 0, base, 41, saved.length);
        return s;
    }

    public static Sprite fromId(int id) {
        if (ResourceCache.typeOf(id) == 100663296) {
            int i = ResourceCache.entryOf(id);
            return fromIdPair(StringUtil.readIntAt("", i), StringUtil.readIntAt("", i + 1));
        } else {
            return fromBytes(ResourceCache.loadBytes(id));
        }
    }

    private static Sprite fromIdPair(int id1, int id2) {
        return fromBytesPatched(ResourceCache.loadBytes(id1), ResourceCache.loadBytes(id2));
    }

}
