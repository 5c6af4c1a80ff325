/*
 * Checks what the game keeps in its record store through the running MIDlet. It covers three
 * cases: resetting the profile, saving the sound setting, and restoring the profile and settings
 * after a restart. Each test drives menus with key presses and waits on scene numbers through
 * MenuJobsTest, then compares in-memory fields with the bytes read back from ImageCache slots.
 * Slot 3 holds the profile and slot 0 the settings. The restart test deletes slot 0 at the end, so
 * later tests start from the defaults.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** What the game keeps in its record store: reset profile, the sound setting, a restart. */
public class PersistenceTest {

  /** The first int of a record slot (the chips in the profile slot 3). */
  static int recordInt(int slot) throws Exception {
    // Reads record 1 of the slot and decodes its first four bytes as a big-endian int through
    // DataInputStream.
    return new DataInputStream(new ByteArrayInputStream((byte[]) Emu.call("ImageCache", "read", slot, 1))).readInt();
  }

  @Test
  public void resetProfileNoKeepsYesResets() throws Exception {
    MenuJobsTest.mainMenu();
    Emu.set("Profile", "chips", 123);
    Emu.call("Profile", "commit");
    MenuJobsTest.choose("resetLabel");
    MenuJobsTest.waitScene(15);
    // The reset dialog opens with labelB preselected, so a bare FIRE picks it and the profile must
    // stay unchanged both in memory and on record.
    assertEquals(Emu.get("AppMain", "labelB"), MenuJobsTest.selected());
    Emu.key(Emu.FIRE);
    MenuJobsTest.waitScene(0);
    assertEquals(123, Emu.getInt("Profile", "chips"));
    assertEquals(123, recordInt(3));
    MenuJobsTest.choose("resetLabel");
    MenuJobsTest.waitScene(15);
    // UP moves the selection to the other choice, which resets the profile to 4500 chips and
    // writes that to slot 3 before scene 47 is shown.
    Emu.key(Emu.UP);
    Emu.key(Emu.FIRE);
    MenuJobsTest.waitScene(47);
    assertEquals(4500, Emu.getInt("Profile", "chips"));
    assertEquals(4500, recordInt(3));
    Emu.key(Emu.FIRE);
    MenuJobsTest.waitScene(0);
    // After confirming, the main menu comes back with the reset entry still selected.
    assertEquals(Emu.get("GameSceneController", "resetLabel"), MenuJobsTest.selected());
  }

  @Test
  public void soundSettingIsSaved() throws Exception {
    MenuJobsTest.mainMenu();
    // Deleting slot 0 first means the sound screen starts from the default settings, not from an
    // earlier test's record.
    Emu.call("ImageCache", "delete", 0);
    MenuJobsTest.choose("soundLabel");
    MenuJobsTest.waitScene(5);
    Emu.key(Emu.FIRE);
    Emu.waitFor("sound on", () -> ((Boolean) Emu.get("EventQueue", "enabled")).booleanValue());
    assertEquals(Emu.get("DialogBox", "soundOnLabel"), MenuJobsTest.selected());
    Emu.key(Emu.RIGHT_SOFT);
    MenuJobsTest.waitScene(0);
    // The settings record is 512 bytes, and its first byte is 1 once sound is turned on.
    byte[] record = (byte[]) Emu.call("ImageCache", "read", 0, 1);
    assertEquals(512, record.length);
    assertEquals(1, record[0]);
  }

  @Test
  public void profileAndSettingsKeptAcrossARestart() throws Exception {
    MenuJobsTest.mainMenu();
    Emu.set("Profile", "chips", 777);
    Emu.set("Profile", "rebuys", 3);
    Emu.call("Profile", "commit");
    try {
      MenuJobsTest.choose("careerLabel");
      MenuJobsTest.waitScene(13);
      MenuJobsTest.choose("tablesLabel");
      MenuJobsTest.waitScene(16);
      // DOWN and RIGHT move the stake choice, and the test waits until betIndex reads 1 before
      // leaving with the right soft key.
      Emu.key(Emu.DOWN);
      Emu.key(Emu.RIGHT);
      Emu.waitFor("stake 2", () -> Emu.getInt("GameSceneController", "betIndex") == 1);
      Emu.key(Emu.RIGHT_SOFT);
      MenuJobsTest.waitScene(13);
      Emu.key(Emu.RIGHT_SOFT);
      MenuJobsTest.waitScene(0);
      MenuJobsTest.choose("soundLabel"); // back from the sound screen saves the settings: sound off, stake 2
      MenuJobsTest.waitScene(5);
      Emu.key(Emu.RIGHT_SOFT);
      MenuJobsTest.waitScene(0);

      // Starting the MIDlet again reloads the saved state, so sound must come back off and the
      // stake index 1.
      Emu.start();
      Emu.waitFor("the sound question", () -> Emu.getInt("DialogBox", "result") == 2);
      assertFalse(((Boolean) Emu.get("EventQueue", "enabled")).booleanValue());
      assertEquals(1, Emu.getInt("GameSceneController", "betIndex"));
      MenuJobsTest.toMainMenu();
      assertEquals(777, Emu.getInt("Profile", "chips"));
      assertEquals(3, Emu.getInt("Profile", "rebuys"));
    } finally {
      Emu.call("ImageCache", "delete", 0); // later tests start from the default settings
    }
  }
}
