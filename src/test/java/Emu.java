import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet in MicroEmulator headless inside the test JVM, with MicroEmulator's
 * own MIDlet class loader, and reaches the game's classes through that loader.
 */
public final class Emu {

  public static final int LEFT_SOFT = -6;
  public static final int RIGHT_SOFT = -7;
  public static final int UP = -1;
  public static final int DOWN = -2;
  public static final int LEFT = -3;
  public static final int RIGHT = -4;
  public static final int FIRE = -5;

  private Emu() {
  }

  /** Starts the MIDlet with game.jad plus the given extra JAD lines ("name: value"). */
  public static void start(String... extraJadLines) throws Exception {
    stop();
    File jad = File.createTempFile("game", ".jad");
    jad.deleteOnExit();
    StringBuilder text = new StringBuilder(new String(java.nio.file.Files.readAllBytes(new File("game.jad").toPath()), "UTF-8"));
    for (String line : extraJadLines) {
      text.append(line).append('\n');
    }
    FileWriter out = new FileWriter(jad);
    out.write(text.toString());
    out.close();
    if (MIDletBridge.getMicroEmulator() instanceof Common) {
      // A second start in the same emulator keeps its in-memory record store, as a restart would.
      ((Common) MIDletBridge.getMicroEmulator()).initParams(new java.util.ArrayList<String>(java.util.Arrays.asList("--propertiesjad", jad.getPath(), "GameMIDletWSOP2")), null, org.microemu.device.j2se.J2SEDevice.class);
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    } else {
      Headless.main(new String[] {"GameMIDletWSOP2", "--propertiesjad", jad.getPath()});
    }
    waitFor("the game canvas", () -> display() != null && display().getCurrent() != null && get("AppMain", "display") != null);
  }

  /** Ends the running MIDlet, if any, and waits until its loop has stopped. */
  public static void stop() throws Exception {
    if (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getMIDletAccess() == null) {
      return;
    }
    try {
      set("AppMain", "screenState", -3);
      MIDletBridge.getMIDletAccess().destroyApp(true);
    } catch (Throwable ignored) {
      // The MIDlet is gone already.
    }
    Thread.sleep(300);
  }

  public static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  public static Class<?> type(String name) throws Exception {
    return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
  }

  private static Field field(String cls, String name) throws Exception {
    Field f = type(cls).getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  public static Object get(String cls, String name) throws Exception {
    return field(cls, name).get(null);
  }

  public static int getInt(String cls, String name) throws Exception {
    return ((Number) get(cls, name)).intValue();
  }

  public static void set(String cls, String name, Object value) throws Exception {
    field(cls, name).set(null, value);
  }

  public static Object call(String cls, String name, Object... args) throws Exception {
    for (Method m : type(cls).getDeclaredMethods()) {
      if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
        m.setAccessible(true);
        return m.invoke(null, args);
      }
    }
    throw new NoSuchMethodException(cls + "." + name);
  }

  /** Presses and releases a key on the canvas, then lets the game loop take it. */
  public static void key(int code) throws Exception {
    display().keyPressed(code);
    Thread.sleep(120);
    display().keyReleased(code);
    Thread.sleep(200);
  }

  public interface Check {
    boolean ok() throws Exception;
  }

  public static void waitFor(String what, Check check) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      try {
        if (check.ok()) {
          return;
        }
      } catch (Exception notYet) {
        // The classes or fields are not there yet.
      }
      Thread.sleep(50);
    }
    throw new AssertionError("timed out waiting for " + what);
  }
}
