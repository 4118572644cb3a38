/*
 * Shared fixed values for the game: a 2560 by 1440 layout, small and large card sizes, stack
 * positions, animation timings, string keys, and bitmap fonts loaded once and shared through
 * static fields.
 */
package com.welvera.churchill.constants;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class Constants {
	public static final float WIDTH = 2560f;
	public static final float HEIGHT = 1440f;
	
	/**
	 * Small card is 170 by 260. HintAnimationManager uses these sizes to highlight an empty
	 * stack that is not a GameStack.
	 */
	public static final float CARD_WIDTH = 170;
	public static final float CARD_HEIGHT = 260;
	/**
	 * 221 is CARD_WIDTH scaled by 1.3 (170 × 1.3 = 221), and the large height of 338 keeps the
	 * same ratio, since 260 × 1.3 = 338.
	 */
	public static final float CARD_WIDTH_LARGE = 221;
	/**
	 * This works out to 338, so a large card is 221 by 338. HintAnimationManager's empty GameStack
	 * highlight uses these sizes.
	 */
	public static final float CARD_HEIGHT_LARGE = 364 - 26;
	public static final float BORDER_CARD_SIZE = 950;
	public static final float HIGH_LINE_CARDS = 1300;
	
	public static final float LOWEST_LINE_ROTATION = 100f;
	
	public static final float DECK_STACK_X_PHONE = 360f;
	public static final float DECK_STACK_Y_PHONE = 1040f;
	
	public static final float GAME_STACK_Y_PHONE = 612f;
	public static final float DEVIL_STACK_Y_PHONE = 1040f;
	
	/**
	 * Ten x positions spaced 231 apart (361 − 130 = 231), from 130 to 2209; with a large card 221
	 * wide this leaves a 10-pixel gap between neighbours.
	 */
	public static final float[] GAME_STACK_X_PHONE = { 130f, 361f, 592f, 823f, 1054f, 1285f, 1516f, 1747f, 1978f, 2209f };
		
	public static final float FINAL_STACK_Y_PHONE = 1040f;
	/**
	 * Eight x positions 80 apart, from 1780 to 2340; 80 is less than CARD_WIDTH, so cards placed
	 * at neighbouring entries overlap.
	 */
	public static final float[] FINAL_STACK_X_PHONE = { 1780f, 1860f, 1940f, 2020f, 2100f, 2180f, 2260f, 2340f };
	
	public static final float OFFSET_FACEUP_CARD = 100;
	/**
	 * Face-down cards get half the offset of face-up ones, 50 against 100.
	 */
	public static final float OFFSET_FACEDOWN_CARD = 50;
	
	public static final String HINTS_ALLOWED = "hints_allowed";
	public static final String UNDOS_ALLOWED = "undos_allowed";
	
	
	public static final float TRANSITION_DURATION = 1f;
	public static final float FADEOUT_DURATION = 0.5f;
	
	public static final String USER_DATA = "user_data";
	public static final String UNDOS_USED = "undos_used";
	
	public static final String HINTS_USED = "hints_used";
	
	public static final String SCORE_FILENAME = "myscore.png";
	
	public static final String WIN_TIME_ = "game_time_lose_";
	public static final String WIN_SCORE_ = "game_score_lose_";
	
	public static final String LOSE_TIME_ = "game_time_win_";
	public static final String LOSE_SCORE_ = "game_score_win_";
	
	public static final String ALLDEALS_UNLOCKED = "all_deals_unlocked";	
	public static final String DEALPACK_1_UNLOCKED = "deal_pack_1_unlocked";
	public static final String DEALPACK_2_UNLOCKED = "deal_pack_2_unlocked";
	public static final String DEALPACK_3_UNLOCKED = "deal_pack_3_unlocked";
	public static final String DEALPACK_4_UNLOCKED = "deal_pack_4_unlocked";
	public static final String DEALPACK_5_UNLOCKED = "deal_pack_5_unlocked";
	public static final String DEALPACK_6_UNLOCKED = "deal_pack_6_unlocked";
	public static final String DEALPACK_7_UNLOCKED = "deal_pack_7_unlocked";
	public static final String DEALPACK_8_UNLOCKED = "deal_pack_8_unlocked";
	
	/**
	 * These fonts are created when the class is first initialized and are read through Gdx.files,
	 * so Constants must not be touched before the libGDX application has set Gdx.files up; they
	 * are not final, so any code can replace them.
	 */
	public static BitmapFont bmapGothamBold = new BitmapFont(Gdx.files.internal("fonts/Gotham_Bold.fnt"));
	public static BitmapFont bmapGotham44 = new BitmapFont(Gdx.files.internal("fonts/Gotham_Bold_44.fnt"));
	public static BitmapFont bmapCustom = new BitmapFont(Gdx.files.internal("fonts/custom.fnt"));
	public static BitmapFont bmapAvenir80 = new BitmapFont(Gdx.files.internal("fonts/Avenir_Next_Bold80.fnt"));
	public static BitmapFont bmapAvenir72 = new BitmapFont(Gdx.files.internal("fonts/Avenir_Next_Medium72.fnt"));
	
	/**
	 * At this rate a card crosses the full 2560 width in about half a second (2560 / 5000 =
	 * 0.512).
	 */
	public static final float CARD_ANIMATION_PIXELS_PER_SECOND = 5000f;
	public static final int CARD_ANIMATION_DELAY = 200;
	
	public static final int CARD_TAP_DRAG_BLACKOUT = 500;
	public static final int CARD_ANIMATION_DELAY_DECK = 105;

	
	public static String[] deviceCrashOnStart = {"SM-N910", "SM-N915", "XT1254"};
	
	public static final String CS_PREFERENCES = "CS Preferences";

}
