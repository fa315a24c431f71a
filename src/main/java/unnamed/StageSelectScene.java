/*
 * Shows two pages of 15 level tiles for the current world, scrolled sideways by drag or fling and
 * snapped to whole pages. scrollX holds the settled offset (0 for page 0, -480 for page 1),
 * dragOffset shows a drag in progress, and snapScroll() moves scrollX toward -pageIndex*480.
 * Picking a level or exiting plays a pressed animation in drawScreen() and then fades out.
 * nextScene, set just before the fade, tells fadeOutCompleted() which overlay to open.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.rabbit.gbd.Gbd;
import com.rabbit.gbd.graphics.action.CCActionType;
import com.rabbit.gbd.graphics.action.OnActionCompleted;

/*
 * 说明：选关界面
 * 功能：允许通过滑动屏幕来左右切换关卡页并进行选关
 */
public class StageSelectScene implements Scene, OnActionCompleted {
	// 表示选关界面中所有可能出现的世界标题图片
	public static final int[] worldIconIds = { 586, 587, 590, 589, 588, 591,
			592 };
	// 表示选关界面中所有可能出现的数字（即关卡编号）图片
	public static final int[] digitSpriteIds = { 333, 334, 335, 336, 337,
			338, 339, 340, 341, 342 };
	// 是否已加载
	public boolean loaded;
	// 是否已显示场景并等待用户输入命令
	public boolean inputEnabled;
	// 页面横向滚动的位移
	public float scrollX;
	// 当前所在的页（第几页）
	public int pageIndex;
	// 滑动事件初始触摸坐标
	public float touchStartX;
	public float touchStartY;
	// 滑动事件初始触摸时间
	public long touchStartTime;
	// 拖动时的偏移量
	public float dragOffset;
	// 滑动后等待自动滚动到靠近的整页位置
	public boolean snapping;
	// 是否退出本场景
	public boolean exiting;
	// 退出时的动画状态（0初始、1过渡、2结束）
	public int exitStep;
	// 按下退出时动画播放计时器
	public float exitTimer;
	// 关卡选择时动画播放状态（0初始、1过渡、2结束）
	public int selectStep;
	// 关卡选择时动画播放计时器
	public float selectTimer;
	// 是否进入关卡场景
	public boolean levelSelecting;
	// 选中的关卡
	public int selectedLevel;
	// 当前页指示图标缩放大小
	public float arrowScale;
	// 当前页指示图标缩放时的方向
	public boolean arrowGrowing;
	// 关卡提醒图标的动画状态（0增大、1缩小）
	public int pulseDirection;
	// 关卡提醒图标缩放大小
	public float pulseScale;
	// 表示要进入的下一个场景（0返回、1进入关卡）
	public int nextScene;

	// 重置各元素状态并进入场景
	public void reset() {
		loaded = false;
		inputEnabled = false;
		exiting = false;
		exitStep = 0;
		exitTimer = 0F;
		scrollX = 0;
		dragOffset = 0;
		arrowScale = 1F;
		arrowGrowing = true;
		snapping = false;
		// A zero start X makes MOVE and UP events be ignored until an ACTION_DOWN records where
		// the press began.
		touchStartX = 0;
		pageIndex = 0;
		selectTimer = 0;
		selectStep = 0;
		levelSelecting = false;
		// Level indexes 15 to 29 sit on the second page, so scrollX -480 shows that page at once.
		if (GameState.currentLevel >= 15) {
			// 关卡序号位于第二页时直接显示第二页
			pageIndex = 1;
			scrollX = -480;
		}
		pulseScale = 1F;
		pulseDirection = 0;
		enter();
	}

	// 加载贴图并淡入场景
	public final void enter() {
		if (!loaded) {
			loaded = true;
			TextureLoader.load("scr_menu_stage.tex", 0);
			// 添加动画播放过程中的完成监听器
			Gbd.canvas.setCompletionListener(this);
			// Draws once with tpf 0 so the first frame is visible before the fade, without
			// advancing any animation.
			drawScreen(0);
			Gbd.canvas.startAction(CCActionType.FadeInFromBlack, 1, 0.15F);
		}
	}

	// 刷新画面内容
	@Override
	public void update(float tpf) {
		drawScreen(tpf);
		// Runs after drawing, so the snap movement shows on the next frame.
		snapScroll(tpf);
	}

	// 每次屏幕更新时绘制整个场景（tpf表示每次循环的时间间隔，单位为秒）
	public final void drawScreen(float tpf) {
		// 绘制世界标题图标
		Gbd.canvas.writeSprite(worldIconIds[GameState.currentWorld],
				240, 66, 1);
		// 绘制两页共30个关卡
		for (int i = 0; i < 2; i++) {
			// Tile j sits at column j%3 (160 px steps from x 80) and row j/3 (100 px steps from y
			// 160), and page i is shifted by 480; j=7 gives x 240 and y 360 before scrolling.
			for (int j = 0; j < 15; j++) {
				// 绘制选关界面中的关卡背景
				Gbd.canvas.writeSprite(
						355,
						80 + scrollX + dragOffset + i * 480 + j % 3 * 160,
						160 + j / 3 * 100, 1);
				// The flat index i*15+j covers 0 to 29, and the shown number adds world*30+1, so
				// world 1, page 0, j 0 shows 31.
				if (GameState.levelOpen[GameState.currentWorld][i * 15 + j] == 1) {
					// 显示可玩的关卡编号数字
					NumberRenderer.drawNumber(
							i * 15 + j + GameState.currentWorld * 30 + 1, 70
									+ (int) (scrollX + dragOffset) + i * 480 + j
									% 3 * 160, 152 + j / 3 * 100, 16,
							digitSpriteIds, 1, 1F);
					if (GameState.levelStars[GameState.currentWorld][i * 15 + j] == 0) {
						// 若当前尚未通关，则在关卡编号处显示一个该关的提醒图标
						Gbd.canvas.writeSprite(628,
								80 + scrollX + dragOffset + i * 480 + j % 3 * 160,
								122 + j / 3 * 100, 1, 1F, 1F, 1F, 1F,
								pulseScale, pulseScale, 0F, false, false);
					}
				} else {
					// 关卡未开放时显示未开放图标
					Gbd.canvas
							.writeSprite(360,
									80 + scrollX + dragOffset - 2 + i * 480
											+ j % 3 * 160, 152 + j / 3 * 100,
									1);
				}
				// 绘制星星图标
				for (int k = 0; k < 3; k++) {
					// The first levelStars entries use the filled sprite and the rest use the
					// empty one, three slots 15 px apart.
					if (k < GameState.levelStars[GameState.currentWorld][i * 15 + j]) {
						Gbd.canvas.writeSprite(
								357,
								64 + scrollX + dragOffset + i * 480 + j % 3
										* 160 + k * 15,
								186 + j / 3 * 100, 1);
					} else {
						Gbd.canvas.writeSprite(
								358,
								64 + scrollX + dragOffset + i * 480 + j % 3
										* 160 + k * 15,
								186 + j / 3 * 100, 1);
					}
				}
			}
			// The inactive page's dot is drawn plain here; the active page's dot is drawn after
			// the loop with arrowScale.
			if (pageIndex != i) {
				Gbd.canvas.writeSprite(332, 220 + i * 40, 644, 1);
			}
		}
		// 绘制当前关卡页指示图标（并按需求添加动画效果）
		Gbd.canvas
				.writeSprite(331, 220 + pageIndex * 40, 644, 1, 1F, 1F,
						1F, 1F, arrowScale, arrowScale, 0F, false, false);
		// arrowScale swings between 1.0 and about 1.2 at 0.6 per second, about 0.33 s each way.
		if (arrowGrowing) {
			arrowScale += 0.6F * tpf;
			if (arrowScale >= 1.2F) {
				arrowGrowing = false;
			}
		} else {
			arrowScale -= 0.6F * tpf;
			if (arrowScale <= 1F) {
				arrowGrowing = true;
			}
		}
		// The pressed tile uses pageIndex rather than the loop page, with selectedLevel between 0
		// and 14 inside that page.
		if (levelSelecting) {
			switch (selectStep) {
			case 0:
				// 在选定关卡上显示按下效果图标
				Gbd.canvas
						.writeSprite(356, 80 + scrollX + dragOffset + pageIndex
								* 480 + selectedLevel % 3 * 160, 160
								+ selectedLevel / 3 * 100, 1);
				selectTimer += tpf;
				if (selectTimer >= 0.2F) {
					selectStep++;
					selectTimer = 0F;
				}
				break;
			case 1:
				selectTimer += tpf;
				if (selectTimer >= 0.05F) {
					selectStep++;
					selectTimer = 0F;
				}
				break;
			case 2:
				// 画面淡出，准备进入所选关卡
				Gbd.canvas.startAction(CCActionType.FadeOutToBlack, 1, 0.15F);
				nextScene = 1;
				// Clearing the flag makes the fade-out start only once; nextScene 1 routes
				// fadeOutCompleted() to the level.
				levelSelecting = false;
				break;
			}
		}
		// The exit button is always drawn; during exit stage 0 the pressed sprite is drawn over
		// it.
		Gbd.canvas.writeSprite(328, 392, 695, 1);
		if (exiting) {
			switch (exitStep) {
			case 0:
				// 显示按下的退出按钮
				Gbd.canvas.writeSprite(329, 392, 695, 1);
				exitTimer += tpf;
				if (exitTimer >= 0.2F) {
					exitTimer = 0F;
					exitStep++;
				}
				break;
			case 1:
				exitTimer += tpf;
				if (exitTimer >= 0.05F) {
					exitTimer = 0F;
					exitStep++;
				}
				break;
			case 2:
				// 画面淡出并退出本界面
				Gbd.canvas.startAction(CCActionType.FadeOutToBlack, 1, 0.15F);
				nextScene = 0;
				exiting = false;
				break;
			}
		}
		// 控制关卡提醒图标自动缩放
		if (pulseDirection == 0) {
			pulseScale += tpf * 0.8F;
			if (pulseScale >= 1.1F) {
				pulseDirection = 1;
			}
		} else {
			pulseScale -= tpf * 0.8F;
			if (pulseScale <= 0.9F) {
				pulseDirection = 0;
			}
		}
	}

	// 控制滑动后自动停止到靠近整页
	public final void snapScroll(float tpf) {
		// Moves scrollX 1000 px per second toward 0 or -480 and clamps it so it never overshoots;
		// from -300 on page 1 it takes about 12 frames at tpf 0.016.
		if (!snapping) {
			return;
		}
		if (scrollX < -pageIndex * 480) {
			scrollX += tpf * 1000;
			if (scrollX >= -pageIndex * 480) {
				scrollX = -pageIndex * 480;
				snapping = false;
			}
		} else if (scrollX > -pageIndex * 480) {
			scrollX -= tpf * 1000;
			if (scrollX <= -pageIndex * 480) {
				scrollX = -pageIndex * 480;
				snapping = false;
			}
		} else {
			snapping = false;
		}
	}

	// 淡入完成后允许输入，淡出完成后切换场景
	@Override
	public void fadeInCompleted() {
		synchronized (this) {
			inputEnabled = true;
		}
	}

	@Override
	public void fadeOutCompleted() {
		synchronized (this) {
			// 0 comes from the exit path and 1 from a level pick.
			if (nextScene == 0) {
				GameApp.mainHandler.showOverlay(3);
			} else {
				// currentLevel becomes the level index inside the world, from 0 to 29.
				GameState.currentLevel = pageIndex * 15 + selectedLevel;
				GameApp.mainHandler.showOverlay(5);
			}
		}
	}

	// 监听按键松开事件
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		synchronized (this) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back is swallowed during the fade-in and while an animation is running.
				if (!inputEnabled) {
					return true;
				}
				// 启动退出过程
				exiting = true;
				inputEnabled = false;
				if (GameState.soundOn == 1) {
					Gbd.audio.playSound(3, 7);
				}
				return true;
			}
			return false;
		}
	}

	// 监听触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (this) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (!inputEnabled) {
					return true;
				}
				// The exit button is checked before a drag starts, and the early return keeps that
				// press from being recorded as a drag start.
				if (Gbd.canvas.collideRectonSprite((int) event.getX(),
						(int) event.getY(), 2, 2, 2, 2, 328, 392, 695)) {
					// 按下退出按钮时启动退出过程
					exiting = true;
					inputEnabled = false;
					if (GameState.soundOn == 1) {
						Gbd.audio.playSound(3, 7);
					}
					return true;
				}
				// A new press stops any snap so the page stays under the finger.
				snapping = false;
				touchStartX = event.getX();
				touchStartY = event.getY();
				touchStartTime = System.currentTimeMillis();
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (!inputEnabled || touchStartX == 0) {
					return true;
				}
				// 避免滑动时过分越界
				dragOffset = event.getX() - touchStartX;
				if (scrollX + dragOffset >= 240) {
					dragOffset = 240 - scrollX;
				}
				if (scrollX + dragOffset <= -240 - 480) {
					dragOffset = -240 - 480 - scrollX;
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!inputEnabled || touchStartX == 0) {
					return true;
				}
				// The drag preview is dropped, and snapScroll() settles whatever scrollX ends up
				// as.
				dragOffset = 0;
				snapping = true;
				// A tap needs under 400 ms, under 10 px of movement on each axis, and the page
				// within 5 px of its resting position. The hit test then uses unscrolled tile
				// positions and accepts only open levels.
				if (System.currentTimeMillis() - touchStartTime < 400
						&& Math.abs(event.getX() - touchStartX) < 10
						&& Math.abs(event.getY() - touchStartY) < 10
						&& scrollX > -pageIndex * 480 - 5
						&& scrollX < -pageIndex * 480 + 5) {
					// 若按下时间短、滑动距离小、最终页在整页位置时则判定为点按事件
					for (int i = 0; i < 15; i++) {
						if (Gbd.canvas.collideRectonSprite((int) event.getX(),
								(int) event.getY(), 1, 1, 1, 1, 355, 80 + i % 3
										* 160, 160 + i / 3 * 100)
								&& GameState.levelOpen[GameState.currentWorld][pageIndex
										* 15 + i] == 1) {
							// 选中关卡并开始进入动画
							levelSelecting = true;
							inputEnabled = false;
							selectedLevel = i;
							if (GameState.soundOn == 1) {
								Gbd.audio.playSound(3, 7);
							}
							return true;
						}
					}
				}
				// Commits the drag distance, so dragging 300 px left on page 0 gives scrollX -300.
				scrollX += event.getX() - touchStartX;
				if (scrollX >= 240) {
					scrollX = 240;
				}
				// 无论如何保证最多只有两页
				if (scrollX <= -240 - 480) {
					scrollX = -240 - 480;
				}
				// A fling (under 500 ms and over 45 px) moves one page in the swipe direction
				// whatever the distance, and returns before the half-page rule below.
				if (System.currentTimeMillis() - touchStartTime < 500
						&& Math.abs(event.getX() - touchStartX) > 45) {
					// 若用户快速滑动则判定为快速滑动事件
					if (event.getX() > touchStartX) {
						if (pageIndex > 0) {
							pageIndex--;
						}
					} else if (pageIndex < 1) {
						pageIndex++;
					}
					return true;
				}
				// Otherwise half a page decides: -300 on page 0 is below -240, so pageIndex
				// becomes 1 and the snap carries scrollX to -480.
				if (scrollX < -pageIndex * 480 - 240 && pageIndex < 1) {
					// 越过一半时自动切换至下一页
					pageIndex++;
				}
				if (scrollX > -pageIndex * 480 + 240 && pageIndex > 0) {
					// 越过一半时自动切换至上一页
					pageIndex--;
				}
				return true;
			}
			// DOWN and MOVE are always consumed so that later events in the gesture keep arriving.
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				return true;
			}
			return false;
		}
	}

	// 监听按键按下事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
