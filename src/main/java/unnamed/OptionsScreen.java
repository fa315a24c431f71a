/*
 * Options panel that grows in, lets the player flip GameState.palette by tapping a toggle, and
 * shrinks out after the close sprite or back is used. update draws and then advances phase. Phase
 * 0 grows the panel in 0.25 s, phase 1 has no case and simply waits, and phase 2 shrinks the panel
 * before switching screen. The touch handler only sets phase or selectedIndex, and draw carries
 * out the toggle a few frames later, saving the config each time.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.rabbit.gbd.Gbd;
import com.rabbit.gbd.graphics.g2d.CCCanvas;

/**
 * Options panel with a single on/off setting, GameState.palette, and a close button. Leaving
 * goes to screen 0 or -1 depending on GameState.optionsFromPause.
 */
public class OptionsScreen implements Scene {

   /**
    * Same 0-to-1 grow factor and phase numbering as the level result panel; ready gates input once
    * the grow-in ends.
    */
   public float progress;
   public int phase;
   public boolean ready;
   /**
    * -1 when idle; a toggle tap sets it to 1, and it is only ever compared against -1.
    */
   public int selectedIndex;
   public float timer;
   public int subPhase;
   
   /**
    * Ten tiles drawn only when palette is nonzero, at 70% scale; tilePositions pairs with
    * tileSpriteIds by index.
    */
   public static final int[] tileSpriteIds = { 607, 608, 609, 610, 611, 607, 609, 610, 605, 605 };   
   public static final int[][] tilePositions = { { 274, 89 }, { 302, 89 }, { 330, 89 }, { 358, 89 }, { 385, 89 }, { 289, 114 }, { 315, 114 }, { 343, 114 }, { 370, 114 }, { 318, 211 } };

   public OptionsScreen() {

   }

   public void reset() {

      progress = 0;
      phase = 0;
      ready = false;
      selectedIndex = -1;
      timer = 0.0f;
      subPhase = 0;
   }

   @Override
   public void update(float delta) {

      draw(delta);
      updatePhase(delta);
   }
   
   public final void updatePhase(float delta) {
      switch ( phase ) {
         case 0: {
            this.progress+=4.0f*delta;
            if (this.progress>=1.0f) {
               this.phase++;
               this.progress = 1.0f;
               this.ready = true;
            }
         }   
         break;
         
         case 2:
         this.progress-=4.0f*delta;
         if (this.progress<=0.0f) {
            this.progress = 0.0f;
            // An optionsFromPause of 0 leads to screen -1, and any other value leads to screen 0.
            if ( GameState.optionsFromPause == 0 )
               GameApp.mainHandler.switchScreen(-1);
            else
               GameApp.mainHandler.switchScreen(0);      
         }
         break;
      }      
   }

   public final void draw (float delta) {
      final CCCanvas canvas = Gbd.canvas;
      
      canvas.writeSprite(364, 240, 400, 8, 1.0f, 1.0f, 1.0f, 1.0f, progress, progress, 0.0f, false, false);
      canvas.writeSprite(599, 240.0f, 400.0f-30.0f*this.progress, 8, 1.0f, 1.0f, 1.0f, 1.0f, progress, progress, 0.0f, false, false);
      
      // The toggle's resting centre is (240 - 82, 400 - 158) = (158, 242), the same point
      // onTouchEvent hit-tests for sprite 600.
      if (GameState.palette==0 )
         canvas.writeSprite(600, 240.0f+(-82.0f)*this.progress, 400.0f+(-158.0f)*this.progress, 8, 1.0f, 1.0f, 1.0f, 1.0f, progress, progress, 0.0f, false, false);
      else {
         canvas.writeSprite(601, 240.0f+(-82.0f)*this.progress, 400.0f+(-158.0f)*this.progress, 8, 1.0f, 1.0f, 1.0f, 1.0f, progress, progress, 0.0f, false, false);
         int a = 0;

         while (a<10) {
             // Each tile rests at its table position shifted by +1 in x and +29 in y, so the first
             // one lands at (275, 118).
             canvas.writeSprite(tileSpriteIds[a], 240.0f+(tilePositions[a][0]+5-4-240)*this.progress, 400.0f+(tilePositions[a][1]-5+34-400)*this.progress, 8, 1.0f, 1.0f, 1.0f, 1.0f, progress*0.7F, progress*0.7F, 0.0f, false, false);
             a++;
         }
      }
      
      // Toggle feedback is a 0.2 s highlight, then a 0.05 s pause, then palette flips; XOR
      // keeps it 0 or 1. The selection is then cleared so the toggle can be tapped again. There is
      // no fade here.
      if ( this.selectedIndex!=-1 ) {
         switch ( this.subPhase ) {
            case 0: {
               canvas.writeSprite(602, 240.0f+(-82.0f)*this.progress, 400.0f+(-158.0f)*this.progress, 8, 1.0f, 1.0f, 1.0f, 1.0f, progress, progress, 0.0f, false, false);
               this.timer+=delta;
               if (this.timer>=0.2f) {
                  this.subPhase++;
                  this.timer = 0.0f;
               }
            }   
            break;
            
            case 1: {
               this.timer+=delta;
               if (this.timer>=0.05f) {
                  this.subPhase++;
                  this.timer = 0.0f;
               }
            }   
            break;   
            
            case 2: {
               this.selectedIndex = -1;
               this.timer = 0.0f;
               this.subPhase = 0;
               GameState.palette^=1;
               // Saved at once, so every toggle is persisted.
               SceneManager.current.saveConfig();
            }   
            break;            
         }
      }      
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return false;
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      
      synchronized(this) {
         if (keyCode==KeyEvent.KEYCODE_BACK) {
            // Ignored while a toggle is pending or before the grow-in ends, but still consumed.
            if ( this.selectedIndex!=-1 || !this.ready )
               return true;
            
            if ( GameState.soundOn == 1 )
               Gbd.audio.playSound(3, 7);
            
            // Back starts the shrink-out, the same as the close sprite.
            this.phase = 2;
            return true;
         }
         else
         return false;
      }
   }
   
   @Override
   public boolean onTouchEvent(MotionEvent event) {

      synchronized(this) {
         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               if (this.selectedIndex!=-1 || !this.ready)
                  return true;

               // Close sprite 577 at (430, 57). Both tests run on the same tap, so a tap on the
               // close sprite does not skip the toggle test.
               if (Gbd.canvas.collideRectonSprite((int)event.getX(), (int)event.getY(), 10, 10, 10, 10, 577, 430, 57) ) {
                  if ( GameState.soundOn == 1 )
                     Gbd.audio.playSound(3, 7);
                  this.phase = 2;
               }

               if (Gbd.canvas.collideRectonSprite((int)event.getX(), (int)event.getY(), 4, 4, 4, 4, 600, 158, 242) ) {
                  this.selectedIndex = 1;
                  
                  if ( GameState.soundOn == 1 )
                     Gbd.audio.playSound(3, 7);
               }
               return true;
            default:
               return false;
         }
      }
   }
}
