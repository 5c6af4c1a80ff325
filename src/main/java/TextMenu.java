import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

// A set of Scenario pages loaded from one resource, with one active page.
public final class TextMenu {
  public int[] entryIndices = new int[1];
  public int currentPage = 0;
  public int pageCount = 0;
  public boolean keyConsumed = false;
  public Scenario[] pages;
  public int cooldown = 0;

  // Load the page list and the entry page slot from one resource.
  public final void load(int idx) {
    byte[] menuRes = ResourceCache.loadBytes(idx);
    ByteArrayInputStream byteStream = new ByteArrayInputStream(menuRes);
    DataInputStream dataStream = new DataInputStream(byteStream);

    try {
      // A leading count of bytes that are read and skipped.
      byte skipCount = dataStream.readByte();
      for (int i = 0; i < skipCount; i++) {
         dataStream.readByte();
      }
      this.pageCount = dataStream.readByte();
      // A page count of 0 leaves pages null.
      if (this.pageCount != 0) {
        this.pages = new Scenario[this.pageCount];
      }

      for (int j = 0; j < this.pageCount; j++) {
        this.pages[j] = new Scenario();
        this.pages[j].load(dataStream);
      }
      
      // Only one entry slot is stored.
      for (int j = 0; j < 1; j++) {
         this.entryIndices[j] = dataStream.readByte();
      }
    } catch (IOException e) {
      // A read failure ends the application. The finally block still closes both streams and
      // releases the resource.
      System.out.println(e);
      System.exit(0);
    } finally {
      CardTables.closeQuietly(dataStream);
      CardTables.closeQuietly(byteStream);
      ResourceCache.release(idx);
    }
  }

  // Forward one key to the active page. Keys 13..18 count as key 0 the first
  // time, until a key 0 has been seen.
  public final void handleKey(byte keyCode) {
    // -1 means there is no active page, so keys are dropped.
    if (this.currentPage == -1) {
      return;
    }
    
    if (keyCode == 0) {
      this.keyConsumed = true;
    }

    if (keyCode >= 13 && keyCode <= 18 && !this.keyConsumed) {
      this.keyConsumed = true;
      keyCode = 0;
    }
    
    this.pages[this.currentPage].sendCode(keyCode);
  }
  
  public final boolean isIdle() {
    if (this.cooldown == 0) {
      return true;
    }
    return false;
  }
  
  private void switchPage(int pageId) {
    if (this.currentPage != pageId) {
       // Moving to a different page starts a 500 ms cooldown, during which isIdle is false.
       // Re-entering the same page clears the cooldown.
       this.cooldown = 500;
    } else {
       this.cooldown = 0;
    }
    
    this.currentPage = pageId;
    this.pages[pageId].enter();
  }
  
  // Open entry slot `i`, configured by the header's `entryIndices`.
  public final void selectPage(int i) {
    // Only slot 0 exists, so any other value is ignored. Unlike switchPage, this leaves cooldown
    // unchanged.
    if (i < 0 || i >= 1) {
      return;
    }
    int pageId = this.entryIndices[i];
    this.currentPage = pageId;
    this.pages[pageId].enter();
  }
  
  // Update the active page and switch to the page it reports when it changes.
  public final void tick(int dt) {
    if (this.cooldown > 0) {
       this.cooldown -= dt;
       
       // Clamped so that a long dt cannot leave cooldown negative, which isIdle would report as
       // busy.
       if (this.cooldown < 0) {
          this.cooldown = 0;
       }
    }
    
    if (this.currentPage != -1) {
      boolean changed = this.pages[this.currentPage].advance(dt);
      if (changed && Scenario.nextPage != this.currentPage) {
         // Scenario.nextPage holds the index of the next page.
         this.switchPage(Scenario.nextPage);
      }
    }
    
    GameController.playSprite(dt);
  }
}
