/*
 * Exercises resource and storage code inside the running MIDlet. ResourceCache must read int lists
 * and strings out of archives, read a standalone file whole, and fail on an unknown id. ImageCache
 * slots must survive deletion and rewriting. Font2's wrap must split text into measured lines. A
 * single start reaches the main menu before all tests, and each test then calls the static methods
 * reflectively through Emu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** In the running MIDlet: ResourceCache's archives and lists, ImageCache's record slots, Font2's wrapping. */
public class ResourceFormatTest {

  /** List 1f3 of archive "/e" (GameFlow's strings) and the strings of pack "/0" it names. */
  private static final int GAME_MENU_LIST = 621674995;

  /**
   * Answers the sound question with its preselected choice and waits for screen state 1 with menu
   * items loaded, so the caches and fonts the tests use are set up.
   */
  @BeforeClass
  public static void mainMenu() throws Exception {
    Emu.start();
    Emu.waitFor("the sound question", () -> Emu.getInt("DialogBox", "result") == 2);
    Emu.key(Emu.FIRE);
    Emu.waitFor("the main menu", () -> Emu.getInt("AppMain", "screenState") == 1 && Emu.get("ListPanel", "items") != null);
  }

  @Test
  public void listAndStringsAreReadFromTheirArchives() throws Exception {
    // Clearing the cache forces the list and strings below to be read from their archives and not
    // from earlier loads.
    Emu.call("ResourceCache", "clear");
    int[] ids = (int[]) Emu.call("ResourceCache", "loadIntArray", GAME_MENU_LIST);
    assertArrayEquals(new int[] {0x21FF0125, 0x21FF0177, 0x21FF0113, 0x21FF0116, 0x21FF0117}, ids);
    // preload reads the five strings in one pass over the pack, skipping the entries between them
    Emu.call("ResourceCache", "preload", GAME_MENU_LIST);
    String[] texts = {"GAME MENU", "RESUME", "SOUND", "QUIT", "QUIT GAME?"};
    for (int i = 0; i < ids.length; i++) {
      assertEquals(texts[i], Emu.call("ResourceCache", "get", ids[i]));
    }
    // the cached list is handed out as a copy, which the preload above did not reorder
    assertArrayEquals(ids, (int[]) Emu.call("ResourceCache", "loadIntArray", GAME_MENU_LIST));
  }

  @Test
  public void standaloneFileIsReadWhole() throws Exception {
    // The bytes for this id must match the resource file on disk exactly, byte for byte.
    byte[] metrics = (byte[]) Emu.call("ResourceCache", "loadBytes", 50332078);
    assertArrayEquals(Files.readAllBytes(new File("src/main/resources/1ae").toPath()), metrics);
  }

  @Test
  public void idMissingFromItsArchiveThrows() throws Exception {
    try {
      // The call goes through reflection, so the RuntimeException thrown for an id its archive
      // lacks arrives wrapped in InvocationTargetException.
      Emu.call("ResourceCache", "loadString", 0x21FF0112);
      throw new AssertionError("no exception");
    } catch (InvocationTargetException e) {
      assertEquals(RuntimeException.class, e.getCause().getClass());
    }
  }

  @Test
  public void emptiedSlotKeepsItsRecord() throws Exception {
    Emu.call("ImageCache", "write", 1, 1, new byte[] {7, 8});
    assertTrue((Boolean) Emu.call("ImageCache", "exists", 1));
    assertArrayEquals(new byte[] {7, 8}, (byte[]) Emu.call("ImageCache", "read", 1, 1));
    // After delete, exists reports false, yet the next write to the same slot and record still
    // succeeds and reads back only the new single byte.
    Emu.call("ImageCache", "delete", 1);
    assertFalse((Boolean) Emu.call("ImageCache", "exists", 1));
    Emu.call("ImageCache", "write", 1, 1, new byte[] {9});
    assertArrayEquals(new byte[] {9}, (byte[]) Emu.call("ImageCache", "read", 1, 1));
    Emu.call("ImageCache", "delete", 1);
    // a slot past those opened does not exist
    assertFalse((Boolean) Emu.call("ImageCache", "exists", 9));
    assertNull(Emu.call("ImageCache", "read", 9, 1));
  }

  /**
   * Wraps text at the pixel width of widthOf. The result arrays are used as chars, line starts,
   * line lengths and line widths. Each line's stored width must equal stringWidth of its own text.
   */
  private static List<String> wrap(String text, String widthOf) throws Exception {
    Object font = Emu.get("AppMain", "whiteFont");
    int width = (Integer) font.getClass().getMethod("stringWidth", String.class).invoke(font, widthOf);
    char[][] wrapped = (char[][]) font.getClass().getMethod("wrap", String.class, int.class).invoke(font, text, width);
    List<String> lines = new ArrayList<String>();
    for (int i = 0; i < wrapped[1].length; i++) {
      lines.add(new String(wrapped[0], wrapped[1][i], wrapped[2][i]));
      assertEquals(font.getClass().getMethod("stringWidth", String.class).invoke(font, lines.get(i)), (int) wrapped[3][i]);
    }
    return lines;
  }

  @Test
  public void wrapBreaksAtSpacesNewlinesAndInsideOverlongWords() throws Exception {
    // "xx xx" is wider than "xxx", so it breaks at the space, and the space starts neither line.
    assertEquals(Arrays.asList("xx", "xx"), wrap("xx xx", "xxx"));
    assertEquals(Arrays.asList("xxx", "xx"), wrap("xxx xx", "xxx"));
    assertEquals(Arrays.asList("x", "xx"), wrap("x\nxx", "xxxxxxxx"));
    // A word longer than the width is cut inside: seven x's at a width of three give 3, 3 and 1.
    assertEquals(Arrays.asList("xxx", "xxx", "x"), wrap("xxxxxxx", "xxx"));
  }
}
