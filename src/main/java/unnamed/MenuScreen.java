/*
 * A six-option menu scene that zooms its sprites in from the screen center, waits for a touch or
 * Back, flashes the chosen option's highlight and then acts on it. The per-frame update draws
 * first and then advances the phase: 0 grows progress to 1, 1 idles and shows an interstitial ad
 * once, and 2 shrinks back and leaves. Input handlers only set selectedIndex. The draw loop's step
 * counter later calls selectOption, which either toggles a setting or starts a fade whose
 * completion callback reads nextTarget. Input and the fade callback lock on this, but update does
 * not.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.adControler.FyAdControler;
import com.rabbit.gbd.Gbd;
import com.rabbit.gbd.graphics.action.CCActionType;
import com.rabbit.gbd.graphics.action.OnActionCompleted;

public class MenuScreen implements Scene, OnActionCompleted
{	
	// sprite ids for each option
	public static final int[] spriteIdsA = {361, 362, 363, 317, 318, 319};
	/**
	 * Only entries 3 and 4 differ from spriteIdsA; they are drawn instead when sound or music is
	 * off.
	 */
	public static final int[] spriteIdsB = {361, 362, 363, 321, 322, 319};
	
	// sprite ids for selection effect of each option
	public static final int[] highlightSpriteIds = {314, 314, 314, 320, 320, 320};
	
	// x positions of each option
	public static final int[] startX = {240, 240, 240, 150, 240, 330};
	
	// y positions of each options
	public static final int[] startY = {206, 319, 423, 544, 544, 544};
	
	/**
	 * Scale and position factor from 0 (collapsed at center) to 1 (full layout); it is clamped to
	 * both ends.
	 */
	public float progress;
	/**
	 * 0 = zooming in, 1 = idle and accepting input, 2 = zooming out before leaving the screen.
	 */
	public int phase;
	
	public boolean inputEnabled;
	
	// a selected option
	public int selectedIndex;
	
	// next scene
	public int nextTarget;
	
	// selection effect step
	public int stepState;
	
	// time counter for each effect step
	public float stepTimer;

	/**
	 * Seconds spent in phase 1, counted only until the ad has been shown.
	 */
	public float adTimer;
	
	public boolean adShown;
	
	@Override
	public void fadeInCompleted()
	{
	}

	@Override
	public void fadeOutCompleted()
	{
		synchronized(this)
		{
			// nextTarget is set only by options 1 (to 0, giving overlay 5) and 2 (to 1, giving
			// overlay 4), the only options that start this fade.
			GameApp.mainHandler.switchScreen(-1);
			
			if(nextTarget == 0)
				GameApp.mainHandler.showOverlay(5);
			else
				GameApp.mainHandler.showOverlay(4);
		}
	}

	public void reset()
	{
		progress = 0.0f;
		
		phase = 0;
		
		selectedIndex = -1;
		
		stepState = 0;
		stepTimer = 0.0f;
		
		inputEnabled = false;
		
		// Registers this scene for fadeOutCompleted, so reset must run before any option starts a
		// fade.
		Gbd.canvas.setCompletionListener(this);

		adTimer = 0.0f;
		adShown = false;
	}
	
	public final void selectOption()
	{
		// Options 0 to 2 disable input and leave the screen, 3 and 4 toggle a setting and keep
		// input enabled, and 5 switches screens directly.
		switch(selectedIndex)
		{
		case 0:
			inputEnabled = false;
			phase = 2;
			break;

		case 1:
			Gbd.canvas.startAction(CCActionType.FadeOutToBlack, 1, 0.15f);
			inputEnabled = false;
			nextTarget = 0;
			break;

		case 2:
			Gbd.canvas.startAction(CCActionType.FadeOutToBlack, 1, 0.15f);
			inputEnabled = false;
			nextTarget = 1;
			break;

		case 3:
			// XOR with 1 flips 1 to 0 and 0 to 1, so the flag stays within 0 and 1.
			GameState.soundOn = GameState.soundOn ^ 1;
			SceneManager.current.saveConfig();
			break;

		case 4:
			GameState.bgmOn = GameState.bgmOn ^ 1;
			if(GameState.bgmOn == 0)
				Gbd.audio.stopMusic(0);
			else
				Gbd.audio.playMusic(0, "audio/bgm_game01.mp3", true);
			SceneManager.current.saveConfig();
			break;

		case 5:
			GameState.optionsFromPause = 1;
			GameApp.mainHandler.switchScreen(4);
			break;
		}
		
		// Clearing the selection lets touch and Back work again; this matters for options 3 and 4,
		// which keep input enabled.
		selectedIndex = -1;
		stepState = 0;
		stepTimer = 0.0f;
	}

	@Override
	public void update(float dt)
	{
		// Drawing first means each frame is shown with the progress left by the previous frame.
		draw(dt);

		updateTransition(dt);
	}
	
	public final void updateTransition(float dt)
	{
		switch(phase)
		{
		case 0:
			// At 4 per second the zoom takes 0.25 s; for example, five frames of dt 0.05 reach
			// 1.0.
			progress += 4.0f * dt;
			if(progress >= 1.0f)
			{
				phase++;
				progress = 1.0f;
				inputEnabled = true;
			}
			break;

		case 1:
			if(!adShown)
			{
				adTimer += dt;
				
				// adShown is cleared only in reset, so the ad appears at most once per reset, 0.4
				// s into phase 1.
				if(adTimer >= 0.4f)
				{
					FyAdControler.showInterstitialAd();
					adShown = true;
				}
			}
			break;

		case 2:
			progress -= 4.0f * dt;
			if(progress <= 0.0f)
			{
				progress = 0.0f;
				GameApp.mainHandler.switchScreen(-1);
			}
			break;
		}
	}
	
	public final void draw(float dt)
	{
		// Backdrop at the center point (240, 400), scaled by progress like the options.
		Gbd.canvas.writeSprite(364, 240, 400, 8, 1.0f, 1.0f, 1.0f, 1.0f, progress, progress, 0, false, false);
		
		for(int i = 0; i < 6; i++)
		{
			// draw a sprite for each option, scaled from the screen center
			if(i != 3 && i != 4)
			{
				// Interpolates from the center to the target; at progress 0.5 option 3 sits at x =
				// (150-240)*0.5+240 = 195.
				Gbd.canvas.writeSprite(spriteIdsA[i], (startX[i] - 240) * progress + 240.0f, (startY[i] - 400) * progress + 400.0f, 8, 1.0f, 1.0f, 1.0f, 1.0f, progress, progress, 0, false, false);
			}
			else if(i == 4)
			{
				if(GameState.bgmOn == 1)
					Gbd.canvas.writeSprite(spriteIdsA[i], (startX[i] - 240) * progress + 240.0f, (startY[i] - 400) * progress + 400.0f, 8, 1.0f, 1.0f, 1.0f, 1.0f, progress, progress, 0, false, false);
				else
					Gbd.canvas.writeSprite(spriteIdsB[i], (startX[i] - 240) * progress + 240.0f, (startY[i] - 400) * progress + 400.0f, 8, 1.0f, 1.0f, 1.0f, 1.0f, progress, progress, 0, false, false);
			}
			else
			{
				if(GameState.soundOn == 1)
					Gbd.canvas.writeSprite(spriteIdsA[i], (startX[i] - 240) * progress + 240.0f, (startY[i] - 400) * progress + 400.0f, 8, 1.0f, 1.0f, 1.0f, 1.0f, progress, progress, 0, false, false);
				else
					Gbd.canvas.writeSprite(spriteIdsB[i], (startX[i] - 240) * progress + 240.0f, (startY[i] - 400) * progress + 400.0f, 8, 1.0f, 1.0f, 1.0f, 1.0f, progress, progress, 0, false, false);
			}
			if(selectedIndex != i)
				continue;

			// advance selection effect step
			switch(stepState)
			{
			case 0:
				// Highlight is drawn at the full-layout position, unscaled, for 0.2 s; then there
				// is a 0.05 s gap, and step 2 applies the option.
				Gbd.canvas.writeSprite(highlightSpriteIds[i], startX[i], startY[i], 8);
				stepTimer += dt;
				if(stepTimer >= 0.20F)
				{
					stepState++;
					stepTimer = 0.0f;
				}
				break;

			case 1:
				stepTimer += dt;
				if(stepTimer >= 0.05F)
				{
					stepState++;
					stepTimer = 0.0f;
				}
				break;

			case 2:
				// apply the selected option
				selectOption();
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		synchronized(this)
		{
			// Back is consumed even when ignored.
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				// Back does the same as touching option 0 while nothing is selected and input is
				// enabled.
				if(selectedIndex == -1 && inputEnabled)
				{
					// back key selects the first option
					
					selectedIndex = 0;
					if(GameState.soundOn == 1)
						Gbd.audio.playSound(3, 7);
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		synchronized (this)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					if(selectedIndex == -1 && inputEnabled)
					{
						// ##################################################
						//                   Hit Check Start
						// ##################################################
						for(int i = 0; i < 6; i++)
						{
							// The loop tests every option, so if hit areas overlap, the highest
							// index wins; spriteIdsA supplies the shape even for toggled options.
							if(Gbd.canvas.collideRectonSprite((int)event.getX(), (int)event.getY(), 4, 4, 4, 4, spriteIdsA[i], startX[i], startY[i]))
							{
								// selected
								selectedIndex = i;
								if(GameState.soundOn == 1)
									Gbd.audio.playSound(3, 7);
							}
						}
						// ##################################################
						//                    Hit Check End
						// ##################################################

						return true;
					}
					// Every ACTION_DOWN is consumed, even when ignored; other actions fall through
					// to false.
					return true;
			}
	
			return false;
		}
	}
}
