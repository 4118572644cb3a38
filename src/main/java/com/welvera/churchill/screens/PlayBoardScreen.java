/*
 * Runs one game of solitaire on a libGDX stage. It builds the board, stacks, labels and a slide-up
 * menu, then each frame re-orders the actors, runs queued card animations and reacts to finished
 * moves. Player input arrives through the card and tip callbacks and the menu listeners. Each move
 * is bracketed by GameStateManager's startMove and recordCardMovement calls, and completeMove then
 * chooses between victory, the auto-complete offer and the no-moves popup. Open popups are kept in
 * the dialogs list; while it has entries the board is not rebuilt, and rotation re-shows every
 * listed dialog. A java.util.Timer thread counts play seconds, and hide uploads scores and saved
 * data to play services for a signed-in player before dispose frees textures and stacks.
 */
package com.welvera.churchill.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.welvera.churchill.ChurchillSolitaireGame;
import com.welvera.churchill.constants.Constants;
import com.welvera.churchill.managers.AnimationManager;
import com.welvera.churchill.managers.GameStateManager;
import com.welvera.churchill.managers.HintAnimationManager;
import com.welvera.churchill.mediaplayer.GameMusicPlayer;
import com.welvera.churchill.mediaplayer.SoundPlayer;
import com.welvera.churchill.models.Card;
import com.welvera.churchill.models.CardAction;
import com.welvera.churchill.models.GameState;
import com.welvera.churchill.models.Hint;
import com.welvera.churchill.models.MoveItem;
import com.welvera.churchill.models.Rank;
import com.welvera.churchill.models.User;
import com.welvera.churchill.playservice.SaveData;
import com.welvera.churchill.purchase.PurchaseHelper;
import com.welvera.churchill.utils.CardMoveSoundType;
import com.welvera.churchill.utils.DeviceState;
import com.welvera.churchill.utils.Logger;
import com.welvera.churchill.views.InteractionTipScreen;
import com.welvera.churchill.views.MyButton;
import com.welvera.churchill.views.MyDialog;
import com.welvera.churchill.views.MyLabel;
import com.welvera.churchill.views.MyStage;
import com.welvera.churchill.views.TipsView;
import com.welvera.churchill.views.cards.CardView;
import com.welvera.churchill.views.cards.DealStack;
import com.welvera.churchill.views.cards.DevilsSixStack;
import com.welvera.churchill.views.cards.FinalStack;
import com.welvera.churchill.views.cards.GameStack;
import com.welvera.churchill.views.cards.InteractionCardScreen;
import com.welvera.churchill.views.cards.Stack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayBoardScreen implements Screen, InteractionCardScreen, InteractionTipScreen {
	/**
	 * Set by showPopupForRotation; render shows the orientation icon only while this is set and
	 * the device is in landscape.
	 */
	private boolean needOrientation = false;
	/**
	 * True until the end of the first render, so checkOrientation applies a layout on its early
	 * calls even when the orientation has not changed.
	 */
	private boolean firstRender = true;
	/**
	 * Tracks the layout last applied, letting checkOrientation rotate only when the device moves
	 * between landscape and portrait.
	 */
	private boolean isLandscape = true;
	/**
	 * While set, render keeps input detached and plays the next auto-win move each time the
	 * animation queue is empty.
	 */
	private boolean autoPlayGame = false;
	private boolean isInitialDealDone = false;
	private boolean needTips;
	private boolean gameWon = false;
	private boolean hasRotationPopupBeenDisplayed = false;
	private boolean hasAutoCompletePopupBeenDisplayed = false;
	/**
	 * Remaining moves for auto-play; autoPlayNextTrivialMove consumes them from the front, one
	 * entry per played move.
	 */
	private List<MoveItem> automaticWinningMoves;
	/**
	 * Play clock fields, written each second by the timer thread and at once by
	 * restorePlaySeconds.
	 */
	int timerHour = 0;
	int timerMinute = 0;
	int timerSecond = 0;
	/**
	 * Set by completeMove on a win; render defers the switch to the victory screen until no
	 * interaction lock is active.
	 */
	private boolean showVictory = false;
	/**
	 * End time of the current interaction lock; null means unlocked. render clears it once that
	 * time has passed.
	 */
	Date uiRestartTime = null;
	/**
	 * Card animation speed handed out by getPixelsPerSecond and changeable through
	 * setPixelsPerSecond.
	 */
	private float pixelsPerSecond = Constants.CARD_ANIMATION_PIXELS_PER_SECOND;

	final ChurchillSolitaireGame game;
	private AnimationManager animations;
	
	float worldHeight;
	float worldWidth;
	PurchaseHelper purchaseHelper;
	/**
	 * Half the extra world width added when the screen is wider than the board, so the board is
	 * centred horizontally; backgrounds and the shelf start at minus this value.
	 */
	float shiftRight;
	private OrthographicCamera camera;
	private Viewport gamePort;
	/**
	 * Camera zoom used in portrait, the world's width-to-height ratio; portraitHeight is the world
	 * width times it, the height of the portrait background. A 2000 by 1000 world gives a zoom of
	 * 2 and a height of 4000.
	 */
	float portraitScale;
	float portraitHeight;
	
	private Stage stage;
	
	private Texture textureBgBoard;
	private Image imBgBoard;
	private Texture textureBgPortraitBoard;
	private Image imBgPortraitBoard;
	private Texture textureDeckBorder;
	private Image deckBorder;
	private Texture textureDevilsBorder;
	private Image devilsBorder;
	private Texture textureWinPhoneBorder;
	private Image winPhoneBorder;
	private Texture textureDone;
	private Texture textureDoneHover;
	private MyButton btnDone;
	/**
	 * Popups currently shown; while it has entries, updateStage and render do not re-add board
	 * actors, and refreshDialogs re-shows each entry after rotation.
	 */
	List<MyDialog> dialogs;
	
	private Texture textureHintViewCard;
	private Texture textureHintViewDest;
	private Texture textureHintBlinkCard;
	private Texture textureHintBlinkDest;
	private Image hintViewCard;
	private Image hintViewDest;
	private Image hintBlinkCard;
	private Image hintBlinkDest;
	private HintAnimationManager hintAnimationManager;
	
	MyLabel timerLabel;
	MyLabel myLblPoints;
	MyLabel myLblCareerPoints;
	MyLabel myLblDeal;
	private Texture textureChangeDeal;
	private Texture textureChangeDealHover;
	private MyButton changeDeal;
	private Texture textureOrientationIcon;
	private Image orientationIcon;
	private MyLabel cardCountLabel;
	private ArrayList<GameStack> gameStacks;
	float shiftUp;
	private ArrayList<FinalStack> finalStacks;
	private DealStack dealStack;
	private DevilsSixStack devilsSixStack;
	private Texture textureBgShelf;
	private Image imBgShelf;
	private Texture textureArrow;
	private MyButton myBtnArrow;
	private Texture textureSurrender;
	private Texture textureSurrenderHover;
	private MyButton myBtnSurrender;
	private Texture textureReplay;
	private Texture textureReplayHover;
	private MyButton myBtnReplay;
	private Texture textureUndo;
	private Texture textureUndoHover;
	private MyButton myBtnUndo;
	private Texture textureHint;
	private Texture textureHintHover;
	private MyButton myBtnHint;
	private MyLabel myLblRankTitle;
	
	private Table tableSlideUp;
	/**
	 * Whether the slide-up shelf is expanded; the arrow toggles it, and both rotation methods
	 * reset it while moving the shelf back to its collapsed position.
	 */
	private boolean isSlideMenuUp;
	/**
	 * Started anew by startTimer on show and resume, cancelled on pause and dispose.
	 */
	Timer timer;
	private TipsView tipsView;
	private Texture textureDevilsSixModal;
	private Texture textureYouSureModal;
	private Texture textureAutoCompleteModal;
	private Texture textureNoHintsModal;
	private Texture textureHintPurchaseModal;
	private Texture textureNoUndosModal;
	private Texture textureUndoPurchaseModal;
	private Texture textureCancel;
	private Texture textureCancelHover;
	private Texture textureYes;
	private Texture textureYesHover;
	private Texture textureKeepPlaying;
	private Texture textureKeepPlayingHover;
	private Texture textureOkay;
	private Texture textureOkayHover;
	private Texture textureBuyNow;
	private Texture textureBuyNowHover;
	private Texture textureChecked;
	private Texture textureUnchecked;
	
	/**
	 * Created by the first card move sound request and shared by every later one.
	 */
	Timer timerPlayCard;
	private Texture textureRankPromoModal;
	
	private boolean isStageReady;	//input is only accepted by the stage once this is set
	/**
	 * When true, hide uploads save data and scores; set by the back button and by pause.
	 */
	private boolean saveGames;
	private Texture textureNoMovesModal;
	/**
	 * Once the player has used undo, render no longer draws the tips view.
	 */
	private boolean undoClicked;
	
	/**
	 * Sets up a world matching the screen's aspect ratio, creates the textures, actors and stacks,
	 * asks GameStateManager to start the game on this board, wires the menu listeners and applies
	 * the current orientation. The stage becomes the input processor here, but render withholds
	 * input until setStageReady is called.
	 */
	public PlayBoardScreen(final ChurchillSolitaireGame g) {
		game = g;
		animations = new AnimationManager();

		worldHeight = Constants.HEIGHT;
		worldWidth = Constants.WIDTH;
		purchaseHelper = PurchaseHelper.getInstance(game);

		// Compares height-to-width ratios: a smaller screen ratio means a relatively wider screen.
		float naturalRatio = worldHeight / worldWidth;
		float screenRatio = (float)Gdx.graphics.getHeight() / (float)Gdx.graphics.getWidth();
		if(naturalRatio > screenRatio) {
			//screen is wider than the board: widen the world
			float oldWidth = worldWidth;
			// The world keeps the board height and takes the screen's aspect ratio, so the extra
			// width becomes side margins, split evenly through shiftRight.
			worldWidth = (Constants.HEIGHT / Gdx.graphics.getHeight()) * Gdx.graphics.getWidth();
			shiftRight = (worldWidth - oldWidth) / 2f;			
			
		} else if(naturalRatio < screenRatio) {
			//screen is taller than the board: heighten the world
			float oldHeight = worldHeight;
			// Here the width stays and the world grows taller; shiftUp is the whole extra height,
			// so all of it lies below the board's origin, as the -shiftUp offsets elsewhere show.
			worldHeight = (Constants.WIDTH / Gdx.graphics.getWidth()) * Gdx.graphics.getHeight();
			shiftUp = worldHeight - oldHeight;
		}
		
		camera = new OrthographicCamera(worldWidth, worldHeight);
		gamePort = new FitViewport(worldWidth, worldHeight, camera);
		portraitScale = worldWidth / worldHeight;
		portraitHeight = worldWidth * portraitScale;
		// FitViewport keeps the computed world size and letterboxes any remaining mismatch.
		stage = new MyStage(gamePort);
		Gdx.input.setInputProcessor(stage);
        
        SoundPlayer.getInstance().setPlayer();

		textureBgBoard = new Texture("bg_settings.jpg");
		imBgBoard = new Image(textureBgBoard);
		// Starts at the lower-left of the enlarged world so the background covers the margins too.
		imBgBoard.setPosition(-shiftRight, -shiftUp);
		imBgBoard.setSize(worldWidth, worldHeight);
		
		textureBgPortraitBoard = new Texture("bg_gameboard_portrait_phone_bgonly.jpg");
		imBgPortraitBoard = new Image(textureBgPortraitBoard);
		// The portrait background is anchored to the top of the visible world and extends
		// portraitHeight downward.
		imBgPortraitBoard.setPosition(-shiftRight, worldHeight - portraitHeight - shiftUp);
		imBgPortraitBoard.setSize(worldWidth, portraitHeight);
		
		textureDeckBorder = new Texture("bg_gameboard_landscape_phone_card_left.png");
		deckBorder = new Image(textureDeckBorder);
		
		textureDevilsBorder = new Texture("bg_gameboard_landscape_phone_card_center.png");
		devilsBorder = new Image(textureDevilsBorder);
		
		textureWinPhoneBorder = new Texture("bg_gameboard_landscape_phone_card_right.png");
		winPhoneBorder = new Image(textureWinPhoneBorder);
		
		textureDone = new Texture("bttn_gameplay_tablet_back.png");
		textureDoneHover = new Texture("bttn_gameplay_tablet_back_hover.png");
		// The same texture serves as the up and checked image; only the hover texture differs.
		btnDone = new MyButton(textureDone, textureDoneHover, textureDone, Constants.bmapGotham44);
		btnDone.setPosition(50f, Constants.HEIGHT - btnDone.getHeight() - 150f);
		
		dialogs = new ArrayList<>();
		
		textureHintViewCard = new Texture("ic_target.png");
		textureHintViewDest = new Texture("ic_target.png");
		textureHintBlinkCard = new Texture("cards/cardeffect_atlas_highlight.png");
		textureHintBlinkDest = new Texture("cards/cardeffect_atlas_highlight.png");
		
		hintViewCard = new Image(textureHintViewCard);
		hintViewDest = new Image(textureHintViewDest);
		hintBlinkCard = new Image(textureHintBlinkCard);
		hintBlinkDest = new Image(textureHintBlinkDest);
		
		hintAnimationManager = new HintAnimationManager(hintViewCard, hintViewDest, hintBlinkCard, hintBlinkDest);

		// Touching the back button submits scores; releasing it leaves for the home screen.
		btnDone.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				Preferences prefs = Gdx.app.getPreferences("CS Preferences");
				int gameNumber = prefs.getInteger(GameState.REQUESTED_GAME_NUMBER, 0);
				// A deal numbered 1 to 198 has its own leaderboard for the current points, and
				// leaderboard 0 receives the career score on every signed-in touch.
				if (prefs.getBoolean("isSignedIn", false)) {
					// Submit score to leaderboard
					if (gameNumber > 0 && gameNumber <= 198) {
						game.playServices.submitScore(GameStateManager.getInstance().getPoints(), gameNumber);
					}
					// submit career points (gameNumber 0)
					game.playServices.submitScore(User.getInstance().getCareerScore(), 0);
				}
				
				// Returning true claims the touch so that touchUp is delivered to this listener.
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				// setScreen calls hide on this screen before dispose runs, so the flag has to be
				// set first.
				saveGames = true;	//so hide() saves the games data
				game.setScreen(new HomeScreen(game));
				dispose();
			}
		});
		
		timerLabel = new MyLabel(String.format("%02d:%02d:%02d", timerHour, timerMinute, timerSecond), Color.WHITE, Constants.bmapAvenir80);
		timerLabel.setSize(400f, 120f);
		timerLabel.setPosition(1520f - timerLabel.getPrefWidth()/2f, 1240f);
		
		myLblPoints = new MyLabel("0", Color.WHITE, Constants.bmapGotham44);
		myLblPoints.setSize(400f, 90f);
		myLblPoints.setPosition(1460f, 1190f);
		
		myLblCareerPoints = new MyLabel("0", Color.WHITE, Constants.bmapGotham44);
		myLblCareerPoints.setSize(400f, 90f);
		myLblCareerPoints.setPosition(1560f, 1190f);
		
		myLblDeal = new MyLabel("DEAL#", Color.WHITE, Constants.bmapGotham44);
		myLblDeal.setSize(400f, 90f);
		myLblDeal.setFontScale(1.2f);
		myLblDeal.setPosition(1480f - myLblDeal.getPrefWidth()/2f, 1120f);
		
		textureChangeDeal = new Texture("bttn_gameplay_change_deal.png");
		textureChangeDealHover = new Texture("bttn_gameplay_change_deal_hover.png");
		changeDeal = new MyButton(textureChangeDeal, textureChangeDealHover, textureChangeDeal, Constants.bmapGotham44);
		
		// Opens the campaign screen in change-deal mode; hide runs during setScreen with saveGames
		// as it currently stands.
		changeDeal.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.setScreen(new CampaignScreen(game, true));
				dispose();
			}
		});
		
		changeDeal.setPosition(1350f, myLblCareerPoints.getY() - changeDeal.getHeight() - 90f);
		
		textureOrientationIcon = new Texture("ic_gameplay_orientation.png");
		orientationIcon = new Image(textureOrientationIcon);
		orientationIcon.setPosition(20f, Constants.HEIGHT - orientationIcon.getHeight() - 20f);
		
		cardCountLabel = new MyLabel("0", Color.WHITE, Constants.bmapGotham44);
		cardCountLabel.setSize(100f, 90f);
		// The deck count label sits at a different spot on tablets.
		if(DeviceState.getInstance().isTablet()){
			cardCountLabel.setPosition(400f, 1010f);
		} else {
			cardCountLabel.setPosition(280f, 1040f);
		}
		
		gameStacks = new ArrayList<>();
		// One game stack per x position in the phone layout constants, all on the same row.
		for(int i = 0; i < Constants.GAME_STACK_X_PHONE.length; i++) {
			gameStacks.add(new GameStack(Constants.GAME_STACK_X_PHONE[i], Constants.GAME_STACK_Y_PHONE));
		}
		
		finalStacks = new ArrayList<>();
		for(int i = 0; i < Constants.FINAL_STACK_X_PHONE.length; i++) {
			finalStacks.add(new FinalStack(Constants.FINAL_STACK_X_PHONE[i], Constants.FINAL_STACK_Y_PHONE));
		}
		// Frame images sit 19 units left of and 15 units below each stack's base so that they
		// surround it.
		winPhoneBorder.setPosition(finalStacks.get(0).getBaseX() - 19f, finalStacks.get(0).getBaseY() - 15f);
		
		dealStack = new DealStack(Constants.DECK_STACK_X_PHONE, Constants.DECK_STACK_Y_PHONE, this);
		deckBorder.setPosition(dealStack.getBaseX() - 19f, dealStack.getBaseY() - 15f);
		
		devilsSixStack = new DevilsSixStack(625f, Constants.DEVIL_STACK_Y_PHONE);
		devilsBorder.setPosition(devilsSixStack.getBaseX() - 19f, devilsSixStack.getBaseY() - 15f);
		// Called after every stack exists, since the board handed over exposes them through its
		// getters.
		GameStateManager.getInstance().startGameOnBoard(this);

		textureBgShelf = new Texture("bg_slideup_menu_bottom.png");
		imBgShelf = new Image(textureBgShelf);
		
		textureArrow = new Texture("bg_slideup_menu_tab_arrow.png");
		myBtnArrow = new MyButton(textureArrow, textureArrow, textureArrow, Constants.bmapGotham44);
		
		textureSurrender = new Texture("bttn_slideup_menu_surrender.png");
		textureSurrenderHover = new Texture("bttn_slideup_menu_surrender_hover.png");
		myBtnSurrender = new MyButton(textureSurrender, textureSurrenderHover, textureSurrender, Constants.bmapGotham44);
		
		textureReplay = new Texture("bttn_slideup_menu_replay.png");
		textureReplayHover = new Texture("bttn_slideup_menu_replay_hover.png");
		myBtnReplay = new MyButton(textureReplay, textureReplayHover, textureReplay, Constants.bmapGotham44);
		
		textureUndo = new Texture("bttn_slideup_menu_undo.png");
		textureUndoHover = new Texture("bttn_slideup_menu_undo_hover.png");
		myBtnUndo = new MyButton(textureUndo, textureUndoHover, textureUndo, Constants.bmapCustom);
		// Pushes the count label to the right of the button's icon half; updateUndoButton fills in
		// the text.
		myBtnUndo.getLabelCell().padLeft(myBtnUndo.getWidth()/2f + 50f);
		updateUndoButton();
		
		textureHint = new Texture("bttn_slideup_menu_hint.png");
		textureHintHover = new Texture("bttn_slideup_menu_hint_hover.png");
		myBtnHint = new MyButton(textureHint, textureHintHover, textureHint, Constants.bmapCustom);
		myBtnHint.getLabelCell().padLeft(myBtnHint.getWidth()/2f + 50f);
		updateHintButton();
		
		myLblRankTitle = new MyLabel(User.getInstance().getRank().getName().toUpperCase(), Color.valueOf("#C8A483"), Constants.bmapGotham44);
		myLblRankTitle.setFontScale(1.2f);
		
		
		// The shelf holds the surrender, replay, undo and hint buttons and the rank title in one
		// left-aligned row.
		tableSlideUp = new Table();
		tableSlideUp.left().padLeft(60f);
		tableSlideUp.setBounds(-shiftRight, -shiftUp, textureBgShelf.getWidth(), textureBgShelf.getHeight());
		tableSlideUp.setBackground(imBgShelf.getDrawable());
		tableSlideUp.add(myBtnSurrender).padRight(40f);
		tableSlideUp.add(myBtnReplay).padRight(40f);
		tableSlideUp.add(myBtnUndo).padRight(40f);
		tableSlideUp.add(myBtnHint).padRight(120f);
		tableSlideUp.add(myLblRankTitle);
		// Collapsed position: exactly one shelf height below the bottom of the visible world, so
		// the shelf is off-screen.
		tableSlideUp.setPosition(-shiftRight, -textureBgShelf.getHeight() - shiftUp);		

		// The arrow tab is centred on the shelf's top edge and overlaps it by 6 units, so it stays
		// visible while the shelf is hidden.
		myBtnArrow.setPosition(worldWidth / 2f - shiftRight - myBtnArrow.getWidth()/2f, tableSlideUp.getHeight() + tableSlideUp.getY() - 6f);
		myBtnArrow.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        		return true;
			}

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				// Slides the shelf and tab up or down by one shelf height over half a second; the
				// flag flips at once, before the motion ends.
				if(!isSlideMenuUp) {
					tableSlideUp.addAction(Actions.moveBy(0, textureBgShelf.getHeight(), 0.5f));
					myBtnArrow.addAction(Actions.moveBy(0, tableSlideUp.getHeight() - 6f, 0.5f));
				} else {
					tableSlideUp.addAction(Actions.moveBy(0, -textureBgShelf.getHeight(), 0.5f));
					myBtnArrow.addAction(Actions.moveBy(0, -tableSlideUp.getHeight() + 6f, 0.5f));
				}
				isSlideMenuUp = !isSlideMenuUp;
			}
		});
		
		myBtnSurrender.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        		return true;
			}
            
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				showSurrenderConfirmPopup();
			}
        });

		myBtnReplay.addListener(new ClickListener() {
            @Override
			public void clicked (InputEvent event, float x, float y) {
            	// Resets the game state for the same deal, fades the stage out and opens a fresh
            	// board; this screen is disposed in the fade's final action.
            	GameStateManager.getInstance().prepareForReplay();
            	stage.addAction(Actions.sequence(Actions.fadeOut(Constants.FADEOUT_DURATION), Actions.run(new Runnable() {
            		@Override
                    public void run() {
            			game.setScreen(new PlayBoardScreen(game));
            			dispose();
            		}
            	})));
			}
        });
		
		myBtnUndo.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        		return true;
			}
            
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				undoClicked = true;	//tips are no longer shown once the user undoes
				// Order of checks: nothing to undo shows the no-undos popup, a count of exactly 0
				// offers a purchase, and any other count, including a negative one shown as
				// unlimited, attempts the undo.
				if(!GameStateManager.getInstance().hasMoveToUndo()) {
					showNoUndosPopup();	//nothing to undo
				} else if(GameStateManager.getInstance().getUndosRemaining() == 0){
					showBuyUndosPopup();
				} else {
					// A failed undo also ends in the no-undos popup; the counter is refreshed
					// either way.
					if(!GameStateManager.getInstance().undoMove()) {
						showNoUndosPopup();
					} else {
						SoundPlayer.getInstance().playUndoSound();
					}
					updateUndoButton();
				}
			}
        });
		
		myBtnHint.addListener(new ClickListener() {
            @Override
			public void clicked (InputEvent event, float x, float y) {
            	super.clicked(event, x, y);
            	// A count of 0 offers a purchase; a negative count means unlimited and goes on to
            	// request a hint.
            	if(GameStateManager.getInstance().getHintsRemaining() == 0) {
            		showBuyHintsPopup();
            	} else {
            		Hint hint = GameStateManager.getInstance().getHint(true);
					if(hint == null) {
						showNoHintsPopup();
					} else {
						// A hint to deal from the deck points at the deck's top card and has no
						// destination highlight.
						if (hint.getStack() == dealStack) {
							hintAnimationManager.startHint(dealStack.getLastCard(), null);
						} else {
							hintAnimationManager.startHint(hint.getCardView(), hint.getStack());
						}
						updateHintButton();
						SoundPlayer.getInstance().playHintSound();
					}
            	}
            }
        });
		// Tips apply only to the easy demo game; setInitialDealDone evaluates this again once the
		// deal finishes.
		needTips = GameStateManager.getInstance().isEasyDemo();
		updateStage();
		checkOrientation();
	}
	
	/**
	 * Music starts and the play clock begins ticking each time the screen is shown.
	 */
	@Override
	public void show() {
		GameMusicPlayer.getInstance().play();
		startTimer();
	}
	
	/**
	 * Re-adds the background, frame images, labels and buttons; re-adding a scene2d actor moves it
	 * to the front, so this call order is the drawing order. Returns at once while a popup is
	 * shown, so board actors are not moved in front of the dialog.
	 */
	private void updateStage() {
		if (!dialogs.isEmpty()) return;
		
		addCurrentBackground();
		stage.addActor(btnDone);
		stage.addActor(deckBorder);
		stage.addActor(devilsBorder);
		stage.addActor(winPhoneBorder);
		timerLabel.setText(String.format("%02d:%02d:%02d", timerHour, timerMinute, timerSecond));
		stage.addActor(timerLabel);
		myLblPoints.setText("" + GameStateManager.getInstance().getPoints());
		stage.addActor(myLblPoints);
		String gameString;
		Preferences prefs = Gdx.app.getPreferences("CS Preferences");
		gameString = prefs.getString(GameState.CURRENT_PACK, "");
		int gameNumber = prefs.getInteger(GameState.CURRENT_GAME_NUMBER, 0);
		// A random pack shows RANDOM, a pack without a positive deal number shows its name with
		// underscores turned into spaces, and otherwise the number is padded to three digits, so 7
		// shows DEAL# 007.
		if(gameString.equalsIgnoreCase("random")) {
            myLblDeal.setText(gameString.toUpperCase());
        } else if(gameNumber <= 0) {
            gameString = gameString.replace('_', ' ');
            myLblDeal.setText(gameString.toUpperCase());
        } else {
            myLblDeal.setText("DEAL# " + String.format("%03d", gameNumber));
        }
		stage.addActor(myLblDeal);
		myLblCareerPoints.setText("" + GameStateManager.getInstance().getCareerPoints());
		stage.addActor(myLblCareerPoints);
		// The change-deal button is added unless the pack string is exactly random.
		if(!"random".equals(gameString)){
			stage.addActor(changeDeal);
		}
		stage.addActor(orientationIcon);
	}
	
	/**
	 * Each frame: possibly switch to victory, clear, apply orientation, rebuild the board's actor
	 * order unless a popup is up, act and draw the stage, then pass finished animations to
	 * completeMove and drive auto-play.
	 */
	@Override
	public void render(float delta) {
		// A pending rank promotion (its popup still open) takes priority. Victory is held back here
		// and triggered from that popup's Okay button instead.
		if(GameStateManager.getInstance().isWinRecorded() && GameStateManager.getInstance().isShowRankPromotion() && !dialogs.isEmpty()){
			showVictory = false;
		}
		// Once no interaction lock is active, victory replaces this screen and the rest of the
		// frame is skipped.
		if (showVictory) {
			if (isInteractionLocked()) {
				// delay until cards have animated into position (avoids short flash for overlapping images)
			} else {
				showVictory();
				return;
			}
		}
		// Clear the game screen with Black
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		checkOrientation();
		if (dialogs.isEmpty()) {	//the board is not rebuilt while a dialog is showing
			stage.addActor(orientationIcon);
			if(needOrientation && isLandscape) orientationIcon.setVisible(true);
			else orientationIcon.setVisible(false);

			// Touch input is withheld while a hint animation plays, until the initial deal has
			// finished and while the game plays itself out.
			if(!hintAnimationManager.isAnimated() && isStageReady && !autoPlayGame) Gdx.input.setInputProcessor(stage);
			else Gdx.input.setInputProcessor(null);
			
			// Stacks are ordered by their own compareTo; the last one after sorting decides where
			// the final stacks go.
			stacksToRender.clear();
			game.batch.begin();
			for(Stack s : finalStacks) {
				stacksToRender.add(s);
			}
			for(Stack s : gameStacks) {
				stacksToRender.add(s);
			}
			stacksToRender.add(devilsSixStack);
			stacksToRender.add(dealStack);
			Collections.sort(stacksToRender);
			
			// find the stack drawn last
			lastStack = stacksToRender.get(stacksToRender.size() - 1);
			boolean finalStacksLast = true;	//final stacks are drawn after the others when one of them is last
			// When a non-final stack is last, the final stacks are re-added first so that every
			// other stack ends up above them.
			if(!(lastStack instanceof FinalStack)) {
				finalStacksLast = false;
				for(Stack s : finalStacks) {
					s.updateZIndex();
					s.addToStage(stage);
				}
			}

			// Every non-final stack is brought to the front in sorted order; the deck's card count
			// label is refreshed and re-added right after the deck.
			for(Stack s : stacksToRender) {
				if(!(s instanceof FinalStack)) {
					s.updateZIndex();
					s.addToStage(stage);
					if(s instanceof DealStack){
						cardCountLabel.setText(Integer.toString(s.getCards().size()));
						stage.addActor(cardCountLabel);
					}
				}
			}
			if(finalStacksLast) {
				for(Stack s : finalStacks) {
					s.updateZIndex();
					s.addToStage(stage);
				}
			}
			
			// The shelf, arrow and hint markers are re-added after the stacks each frame so they
			// stay above the cards.
			stage.addActor(tableSlideUp);
			stage.addActor(myBtnArrow);
			
			stage.addActor(hintBlinkCard);
			stage.addActor(hintBlinkDest);
			stage.addActor(hintViewCard);
			stage.addActor(hintViewDest);
			if (needTips && isInitialDealDone && !undoClicked) {	//no tips once the user has undone
				tipsView.render(stage);
			}
			game.batch.end();
		}
		
		stage.act(delta);
		// The stage is disposed once a finished fade-out has set the next screen.
		if (game.getScreen() != this) return;
		stage.draw();

		// Only when runNextActions reports completion and the queue is empty is the finished move
		// passed to completeMove.
		if (animations.runNextActions()) {
			// animations are finished
			if (!animations.hasMoreAnimations()) {
				completeMove();
			}
		}
		
		// Auto-play issues its next move only after the previous one's animations are drained, so
		// its moves play one at a time.
		if (autoPlayGame) {
			if (!animations.hasMoreAnimations()) {
				autoPlayNextTrivialMove();
			}
		}
		
		if(uiRestartTime != null) {
			if(!isInteractionLocked()) {
				uiRestartTime = null;
			}
		}
		firstRender = false;
	}

	/**
	 * Reused each frame instead of allocating a new list.
	 */
	private List<Stack> stacksToRender = new ArrayList<>();
	Stack lastStack;
	/**
	 * Only a switch between landscape and portrait triggers a new layout; other orientations
	 * reported by DeviceState leave the layout unchanged.
	 */
	private void checkOrientation() {
		switch(DeviceState.getInstance().getOrientation()) {
		case LANDSCAPE_RIGHT:
		case LANDSCAPE_LEFT:
			if(firstRender || !isLandscape) {
				isLandscape = true;
				rotateToLandscape();
			}
			break;
		case PORTRAIT_NORMAL:
		case PORTRAIT_UPSIDE_DOWN:
			if(firstRender || isLandscape) {
				isLandscape = false;
				rotateToPortrait();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the camera a quarter turn, in a direction that depends on whether the device is upside
	 * down, and zooms out by portraitScale so the board fits the narrow side, centring on the
	 * portrait background. The shelf is reset to collapsed just below that background.
	 */
	private void rotateToPortrait() {
		if(DeviceState.getInstance().isDeviceFlipped()) {
			camera.up.set( 0, -1, 0 );
		} else {
			camera.up.set( 0, 1, 0 );
		}
		if(DeviceState.getInstance().getOrientation() == DeviceState.Orientation.PORTRAIT_UPSIDE_DOWN) {
			camera.rotate( -90, 0, 0, 1 );
		} else {
			camera.rotate( 90, 0, 0, 1 );
		}
		camera.zoom = portraitScale;
		camera.position.x = 1280f;
		camera.position.y = Constants.HEIGHT - portraitHeight / 2;
		isSlideMenuUp = false;
		tableSlideUp.setPosition(0f, worldHeight - portraitHeight - shiftUp - textureBgShelf.getHeight());
		myBtnArrow.setPosition(worldWidth / 2f - shiftRight - myBtnArrow.getWidth()/2f, tableSlideUp.getHeight() + tableSlideUp.getY() - 6f);
		updateStage();
		refreshDialogs();
	}

	/**
	 * Reverses the portrait camera setup: upright, no zoom, and centred on the visible world
	 * including its margins.
	 */
	private void rotateToLandscape() {
		camera.up.set( 0, 1, 0 );
		camera.zoom = 1f;
		camera.position.x = worldWidth / 2f - shiftRight;
		camera.position.y = worldHeight / 2f - shiftUp;
		isSlideMenuUp = false;
		tableSlideUp.setPosition(-shiftRight, -textureBgShelf.getHeight() - shiftUp);
		myBtnArrow.setPosition(worldWidth / 2f - shiftRight - myBtnArrow.getWidth()/2f, tableSlideUp.getHeight() + tableSlideUp.getY() - 6f);
		updateStage();
		refreshDialogs();
	}
	
	/**
	 * Adds the background for the current layout at the front; popup code calls this before
	 * showing a dialog so that the board is covered behind it.
	 */
	private void addCurrentBackground() {
		if(isLandscape) {
			stage.addActor(imBgBoard);
		} else {
			stage.addActor(imBgPortraitBoard);
		}
	}
	
	/**
	 * Callers remove a closing dialog from the list first, so once the last one is gone
	 * updateStage rebuilds the board. Each dialog still listed is hidden and shown again above a
	 * fresh background.
	 */
	private void refreshDialogs() {
		updateStage();
		for(MyDialog dialog : dialogs) {
			dialog.hide();	//hide the dialog and
			addCurrentBackground();	//add the updated background image
			dialog.show(stage);	//then show the dialog again
		}
	}
	
	@Override
	public void resize(int width, int height) {
		// The camera is not recentred here, which keeps the position set by the rotation methods.
		gamePort.update(width, height, false);
		checkOrientation();
	}

	@Override
	public void pause() {
		Logger.log("DEBUG", "PlayBoardScreen pause()");
		// Cancelling the timer freezes the play clock; resume starts a new one. saveGames is set
		// so the following hide() uploads the save. A board still being built has no timer yet,
		// as show() starts it.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		saveGames = true;
		GameMusicPlayer.getInstance().pause();
	}

	@Override
	public void resume() {
		// A new Timer is needed because pause cancelled the previous one; the counters keep their
		// values, so the clock continues where it stopped.
		startTimer();
		if(HomeScreen.isMusicOn) GameMusicPlayer.getInstance().play();
		// Counts are read again in case they changed while the app was paused.
		updateUndoButton();
		updateHintButton();
	}

	@Override
	public void hide() {
		Logger.log("DEBUG", "PlayBoardScreen hide()");
		//Backup the scores to the cloud before the user leaves the screen
		final Preferences prefs = Gdx.app.getPreferences("CS Preferences");
		
		// Applies only to a player who signed in earlier: signs in again if the session has
		// dropped, then uploads only when saveGames is set and sign-in holds at that moment.
		if (prefs.getBoolean("isSignedIn", false)) {
			if(!game.playServices.isSignedIn()) {
				game.playServices.signIn();
			}
			if(saveGames && game.playServices.isSignedIn()) {
				// 204 slots cover deals -3 to 200: slot 0 holds deal -3 and slot 203 holds deal
				// 200.
				int dealSlotCount = 204;
				int[] prePopulateGameScores = new int[dealSlotCount];
				long[] prePopulateGameTimes = new long[dealSlotCount];
				for(int i = 0, dealNum = -3; i < dealSlotCount ; i++, dealNum++) {
					int score = prefs.getInteger("game_score_lose_" + dealNum, 0);
					long time = prefs.getLong("game_time_lose_" + dealNum, 0L);
					
					// The best win score (under the game_score_lose_ keys) takes precedence. The
					// loss score and time (game_score_win_) are used only when it is 0.
					if(score == 0) {
						score = prefs.getInteger("game_score_win_" + dealNum, 0);
						time = prefs.getLong("game_time_win_" + dealNum, 0);
					}
					prePopulateGameScores[i] = score;
					prePopulateGameTimes[i] = time;
				}
				SaveData saveData = new SaveData(GameStateManager.getInstance().getUndosRemaining(), GameStateManager.getInstance().getHintsRemaining(), prePopulateGameScores, prePopulateGameTimes);
				game.playServices.saveGamesData(SaveData.serialize(saveData));
				// Same leaderboard range as the back button: only deals 1 to 198 get a per-deal
				// score.
				int gameNumber = prefs.getInteger(GameState.REQUESTED_GAME_NUMBER, 0);
				if (gameNumber > 0 && gameNumber <= 198) {
					game.playServices.submitScore(GameStateManager.getInstance().getPoints(), gameNumber);
				}
			}
		}
	}
	
	/**
	 * Frees the stage and the textures; popup textures exist only once their popup has opened, so
	 * those are null-checked. Stacks are disposed and their references cleared.
	 */
	@Override
    public void dispose() {
		stage.dispose();
		textureBgShelf.dispose();
		textureDone.dispose();
		textureDoneHover.dispose();
		textureChangeDeal.dispose();
		textureChangeDealHover.dispose();
		textureOrientationIcon.dispose();
		textureArrow.dispose();
		textureSurrender.dispose();
		textureSurrenderHover.dispose();
		textureReplay.dispose();
		textureReplayHover.dispose();
		textureUndo.dispose();
		textureUndoHover.dispose();
		textureHint.dispose();
		textureHintHover.dispose();

		if(textureDevilsSixModal != null) textureDevilsSixModal.dispose();
		if(textureYouSureModal != null) textureYouSureModal.dispose();
		if (textureAutoCompleteModal != null) textureAutoCompleteModal.dispose();
		if(textureNoHintsModal != null) textureNoHintsModal.dispose();
		if(textureHintPurchaseModal != null) textureHintPurchaseModal.dispose();
		if(textureUndoPurchaseModal != null) textureUndoPurchaseModal.dispose();
		if (textureRankPromoModal != null) textureRankPromoModal.dispose();
		if (textureNoMovesModal != null) textureNoMovesModal.dispose();
		if (textureNoUndosModal != null) textureNoUndosModal.dispose();

		textureBgBoard.dispose();
		textureBgPortraitBoard.dispose();
		textureDeckBorder.dispose();
		textureDevilsBorder.dispose();
		textureWinPhoneBorder.dispose();
		textureHintViewCard.dispose();
		textureHintViewDest.dispose();
		textureHintBlinkCard.dispose();
		textureHintBlinkDest.dispose();
		// Timers are stopped so that no further tick or sound task runs after disposal.
		timer.cancel();
		timer.purge();
		timerPlayCard.cancel();
		timerPlayCard.purge();
		if (textureOkay != null) textureOkay.dispose();
		if (textureOkayHover != null) textureOkayHover.dispose();
		if(textureCancel != null) textureCancel.dispose();
		if(textureCancelHover != null) textureCancelHover.dispose();
		if(textureYes != null) textureYes.dispose();
		if(textureYesHover != null) textureYesHover.dispose();
		if(textureKeepPlaying != null) textureKeepPlaying.dispose();
		if(textureKeepPlayingHover != null) textureKeepPlayingHover.dispose();
		if(textureBuyNow != null) textureBuyNow.dispose();
		if(textureBuyNowHover != null) textureBuyNowHover.dispose();
		if(textureChecked != null) textureChecked.dispose();
		if(textureUnchecked != null) textureUnchecked.dispose();
		
		if(gameStacks != null) {
			for(Stack stack : gameStacks) stack.dispose();
			gameStacks = null;
		}
		if(finalStacks != null) {
			for(Stack stack : finalStacks) stack.dispose();
			finalStacks = null;
		}
		if(devilsSixStack != null) {
			devilsSixStack.dispose();
			devilsSixStack = null;
		}
		if(dealStack != null) {
			dealStack.dispose();
			dealStack = null;
		}
		if(automaticWinningMoves != null) {
			automaticWinningMoves = null;
		}
    }

	/**
	 * Ticks every second after a one-second delay on a background thread, carrying seconds into
	 * minutes and minutes into hours, so 00:59:59 becomes 01:00:00. Hours have no upper bound.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		    	if(timerSecond == 59) {
		    		timerSecond = 0;
		    		if(timerMinute == 59) {
		    			timerMinute = 0;
		    			timerHour++;
		    		} else {
		    			timerMinute++;
		    		}
		    	} else {
		    		timerSecond++;
		    	}
		    	final String time = String.format("%02d:%02d:%02d", timerHour, timerMinute, timerSecond);
		    	// The label is changed on the render thread, which draws it.
		    	Gdx.app.postRunnable(new Runnable() {
		    		@Override
		    		public void run() {
		    			timerLabel.setText(time);
		    		}
		    	});
		    }
		}, 1000, 1000);
	}

	@SuppressWarnings("unused")
	private void resetTimer() {
		timerSecond = 0;
		timerMinute = 0;
		timerHour = 0;
	}

	/**
	 * Drops the card onto the first game stack it overlaps that accepts it, trying game stacks
	 * before final stacks; if none accepts, the card goes back to its drag start position.
	 */
	@Override
	public void detectCollision(CardView droppedCard, float startX, float startY) {
		Stack fromStack = droppedCard.getStack();
    	// Computed before the move, while the card is still in its old stack, to learn whether the
    	// card beneath will be turned up.
    	boolean flip = cardUseWouldCauseFlip(droppedCard);
		for(Stack s : gameStacks) {
			if(droppedCard.getBounds().overlaps(s.getBounds())) {
				if(s.addCardManually(droppedCard, CardMoveSoundType.MANUAL)) {
					trackDragMove(droppedCard, fromStack, s, flip);
					return;
				}
			}
		}
		for(Stack s : finalStacks) {
			if(droppedCard.getBounds().overlaps(s.getBounds())) {
				if(s.addCardManually(droppedCard, CardMoveSoundType.MANUAL)) {
					trackDragMove(droppedCard, fromStack, s, flip);
					return;
				}
			}
		}
		droppedCard.setPosition(startX, startY);
	}

	/**
	 * Sends a single card to a final stack: an ace to an empty one, or the next value of the same
	 * suit, so a 4 of hearts lands on a 3 of hearts. The first matching final stack takes it.
	 */
	@Override
	public void cardDoubleTap(CardView card) {
		Stack fromStack = card.getStack();
    	boolean flip = cardUseWouldCauseFlip(card);
		// A card with other cards attached on top of it is ignored.
		if(card.getAttachedCard() != null) return;
		for(Stack s : finalStacks) {
			CardView lastCard = s.getLastCard();
			if(lastCard == null) {
				//fresh stack - allow only Aces
				if(card.getCard().getValue() == 1) {
					s.addCardAutomatically(card, CardMoveSoundType.MANUAL);
					// Unlike drag moves, the move is recorded after the card has been handed to
					// the stack.
					GameStateManager.getInstance().startMove();
					GameStateManager.getInstance().recordCardMovement(card.getCard(), fromStack, s, flip);
		    		completeMove();
					return;
				}
			} else if(lastCard.getCard().getSuit().equalsIgnoreCase(card.getCard().getSuit())
					&& lastCard.getCard().getValue() == card.getCard().getValue() - 1) {
					s.addCardAutomatically(card, CardMoveSoundType.MANUAL);
					GameStateManager.getInstance().startMove();
					GameStateManager.getInstance().recordCardMovement(card.getCard(), fromStack, s, flip);
		    		completeMove();
					return;
			}
		}
	}

	@Override
	public void deckTap() {
		dealRoundOfCardsFromDeck();
	}


	/**
	 * True when the card sits on a face-down card, which would be turned up once the card leaves;
	 * a bottom card, or one not found in its stack, gives false.
	 */
	private boolean cardUseWouldCauseFlip(CardView cardView) {
		Stack stack = cardView.getStack();
		int index = stack.getCards().indexOf(cardView);
		boolean flip = false;
		if(index > 0) {
			CardView parentCard = stack.getCards().get(index - 1);
			if(!parentCard.isFaceUp()) {
				flip = true;
			} else {
				flip = false;
			}
		}
		return flip;
	}
	
	/**
	 * Deals one face-up card to each game stack that accepts a deal, in stack order, all as a
	 * single recorded move. Cards stay in the deck until their animation runs, so the i-th dealt
	 * card is taken i places below the top; with 3 cards left and 5 willing stacks, only the first
	 * 3 receive one.
	 */
	public void dealRoundOfCardsFromDeck() {
		if(dealStack.getCards().size() > 0) {
			Date now = new Date();
			GameStateManager.getInstance().startMove();
			int i = 0;
			for(GameStack stack : gameStacks) {
				if(stack.willAcceptDealFromDeck()) {
					if(dealStack.getCards().size() > i) {
						CardView cardView = dealStack.getCards().get(dealStack.getCards().size() - (i + 1));
						cardView.setFaceUp(true);
						// Each card starts CARD_ANIMATION_DELAY later than the previous one, which
						// staggers the deal.
						animations.addActionToQueue(new CardAction(cardView, stack, new Date(now.getTime() + (i*Constants.CARD_ANIMATION_DELAY)), CardMoveSoundType.AUTOMATIC));
						GameStateManager.getInstance().recordCardMovement(cardView.getCard(), dealStack, stack, true);
						i++;
					}
				}
			}
		}
	}
	
	/**
	 * Queues a new card view to travel to a game stack at the given time; a stack number beyond
	 * the list is ignored.
	 */
	public void dealCardToGameStack(Card card, boolean faceUp, int stackNumber, Date start) {
		if(stackNumber < gameStacks.size()) {
			CardView cardView = new CardView(card, faceUp, this);
			animations.addActionToQueue(new CardAction(cardView, gameStacks.get(stackNumber), start, CardMoveSoundType.AUTOMATIC));
		}
	}

	public void dealCardToDevilsStack(Card card, Date start) {
		CardView cardView = new CardView(card, true, this);
		animations.addActionToQueue(new CardAction(cardView, devilsSixStack, start, CardMoveSoundType.AUTOMATIC));
	}
	
	/**
	 * Deck cards arrive face down and without a move sound.
	 */
	public void dealCardToDealStack(Card card, Date start) {
		CardView cardView = new CardView(card, false, this);
		animations.addActionToQueue(new CardAction(cardView, dealStack, start, CardMoveSoundType.MUTE));
	}

	public ArrayList<GameStack> getGameStacks() {
		return gameStacks;
	}
	
	public ArrayList<FinalStack> getFinalStacks() {
		return finalStacks;
	}

	public DevilsSixStack getDevilsSixStack() {
		return devilsSixStack;
	}

	public DealStack getDealStack() {
		return dealStack;
	}

	/**
	 * Runs after each finished move. A win sets showVictory for render to act on; otherwise,
	 * outside auto-play, it offers auto-complete, offers surrender when the state is losing, or
	 * does neither, and then ends the move in GameStateManager. Labels are refreshed in every
	 * case.
	 */
	private void completeMove() {
		// On a win, the deal's best win score (under the game_score_lose_ key) is read for the
		// requested deal. It is submitted only if positive and the deal has its own leaderboard.
		if(GameStateManager.getInstance().isWinningState()) {
			// submit the deal's score to its leaderboard
			final Preferences prefs = Gdx.app.getPreferences("CS Preferences");
			int gameNumber = prefs.getInteger(GameState.REQUESTED_GAME_NUMBER, 0);
			int totalScore = prefs.getInteger("game_score_lose_" + gameNumber, 0);
            if(prefs.getBoolean("isSignedIn", false)) {
				if (totalScore > 0 && gameNumber > 0 && gameNumber <= 198) {
                    game.playServices.submitScore(totalScore,gameNumber);
				}
            }

			// The screen change waits for render, which first lets the interaction lock expire and
			// any open rank promotion popup close.
			showVictory = true;
		} else if (!autoPlayGame){	//while game is auto solving, lets not display message boxes
			// A non-null result holds the moves that auto-play will make; it is kept for
			// startAutoPlay.
			automaticWinningMoves = GameStateManager.getInstance().getAutoWinMoves();
			if (automaticWinningMoves != null) {
				showAutoCompletePopup();
			} else if(GameStateManager.getInstance().isLosingState()) {
				// The no-moves popup stays away once the player ticked "Don't show again".
				if(!Gdx.app.getPreferences("CS Preferences").getBoolean("surrender_dialog", false)) showSurrenderPopup();
			}
			GameStateManager.getInstance().endMove();
		}
		updateStage();	//to update the labels and the rotate icon
	}

	/**
	 * gameWon ensures a single switch even when both render and the rank popup call this.
	 * Leaderboard 199 receives career victories and leaderboard 0 career points.
	 */
	private void showVictory() {
		if(!gameWon) {
			gameWon = true;
            
			final Preferences prefs = Gdx.app.getPreferences("CS Preferences");
			if (prefs.getBoolean("isSignedIn", false)) {
				// make sure Play service is signed in before submitting
				if(!game.playServices.isSignedIn()) {
					game.playServices.signIn();
				}
				//submit career victories and career points
				game.playServices.submitScore(User.getInstance().getCareerVictory(), 199);
				game.playServices.submitScore(User.getInstance().getCareerScore(), 0);
			}

			game.setScreen(new VictoryScreen(game));
			Logger.log("GamePlay", "Game WON!");
			dispose();
		}

	}
	
	/**
	 * Detaches input, tells GameStateManager that auto-play has begun and plays the first move at
	 * once; render plays the remaining ones.
	 */
	private void startAutoPlay() {
		autoPlayGame = true;	//so any player action is ignored
		Gdx.input.setInputProcessor(null);
		GameStateManager.getInstance().startAutoPlay();
		autoPlayNextTrivialMove();
	}

	/**
	 * Takes the head of the list, sends the top card of its source stack to its target one delay
	 * from now and records it. An empty list or a null entry ends auto-play, restores input and
	 * runs completeMove, which then checks for the win.
	 */
	private void autoPlayNextTrivialMove() {
		if(automaticWinningMoves != null && !automaticWinningMoves.isEmpty()) {
			MoveItem nextAutoMove = automaticWinningMoves.get(0);
			if(nextAutoMove != null){
				Date now = new Date();
				GameStateManager.getInstance().startMove();
				Stack fromStack = GameStateManager.getInstance().getStackForName(nextAutoMove.getFromStack());
				Stack toStack = GameStateManager.getInstance().getStackForName(nextAutoMove.getToStack());
				
				CardView cardView = fromStack.getLastCard();
    	    	boolean flip = cardUseWouldCauseFlip(cardView);
    	    	
				animations.addActionToQueue(new CardAction(cardView, toStack, new Date(now.getTime() + Constants.CARD_ANIMATION_DELAY), CardMoveSoundType.AUTOMATIC));
				GameStateManager.getInstance().recordCardMovement(cardView.getCard(), fromStack, toStack, flip);
				automaticWinningMoves.remove(0);
			} else {
				autoPlayGame = false;
				Gdx.input.setInputProcessor(stage);
				completeMove();
			}
		} else {
			autoPlayGame = false;
			Gdx.input.setInputProcessor(stage);
			completeMove();
		}
	}
	
	/**
	 * Records a drag as one move covering the dropped card and every card attached to it, then
	 * evaluates the result.
	 */
	private void trackDragMove(CardView cardView, Stack fromStack, Stack toStack, boolean flip) {
    	GameStateManager.getInstance().startMove();
    	trackAttachedCardMove(cardView, fromStack, toStack, flip);
		completeMove();
	}


	/**
	 * Walks down the attached chain, so dragging 9, 8 and 7 records three movements; only the
	 * first can turn up a card, so the later ones pass false.
	 */
	private void trackAttachedCardMove(CardView cardView, Stack fromStack, Stack toStack, boolean flip) {
		GameStateManager.getInstance().recordCardMovement(cardView.getCard(), fromStack, toStack, flip);
		if(cardView.getAttachedCard() != null) {
			trackAttachedCardMove(cardView.getAttachedCard(), fromStack, toStack, false);
		}
	}
	
	/**
	 * 1 hour, 2 minutes and 3 seconds give 3723.
	 */
	public long getPlaySeconds() {
		return (timerHour*3600) + (timerMinute*60) +timerSecond;
	}
	
	/**
	 * A negative count stands for unlimited undos and shows an infinity sign.
	 */
	private void updateUndoButton() {
		if(GameStateManager.getInstance().getUndosRemaining() < 0) {
			myBtnUndo.setText("\u221E");
		} else {
			myBtnUndo.setText(Integer.toString(GameStateManager.getInstance().getUndosRemaining()));
		}
	}
	
	private void updateHintButton() {
		if(GameStateManager.getInstance().getHintsRemaining() < 0) {
			myBtnHint.setText("\u221E");
		} else {
			myBtnHint.setText(Integer.toString(GameStateManager.getInstance().getHintsRemaining()));
		}
	}

	/**
	 * Reverse of getPlaySeconds: 3723 gives 1 hour, 2 minutes and 3 seconds.
	 */
	public void restorePlaySeconds(long seconds) {
		timerHour = (int)seconds / 3600;
		timerMinute = (int)(seconds % 3600) / 60;
		timerSecond = (int)seconds % 60;
	}

	@Override
	public float getPixelsPerSecond() {
		return pixelsPerSecond;
	}

	/**
	 * The lock runs from now for the duration in seconds, rounded up to whole milliseconds, so
	 * 0.25 locks for 250 ms.
	 */
	@Override
	public void lockInteraction(float duration) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MILLISECOND, (int) Math.ceil(duration * 1000));
		this.uiRestartTime = calendar.getTime();
	}
	
	@Override
	public boolean isInteractionLocked() {
		// true while the ui is locked out
		return this.uiRestartTime != null && this.uiRestartTime.after(new Date());
	}

	@Override
	public void playCardMoveSound(float delay, final CardMoveSoundType soundType) {
		// One Timer serves every call, and each task cancels itself after playing. The delay is in
		// seconds, so 0.3 gives 300 ms.
		if (timerPlayCard == null) timerPlayCard = new Timer();
		timerPlayCard.schedule(new TimerTask() {
		    @Override
		    public void run() {
		    	SoundPlayer.getInstance().playCardMove(soundType);
		    	cancel();
		    }
		}, (long)(delay*1000));
	}
	
	public void setPixelsPerSecond(float pixelsPerSecond) {
		this.pixelsPerSecond = pixelsPerSecond;
	}

	/**
	 * Only sets the flag; render then shows the orientation icon while in landscape.
	 */
	@Override
	public void showPopupForRotation() {
		needOrientation = true;
	}

	/**
	 * Shown with an Okay button that only closes it; each call loads the modal and button textures
	 * anew into the fields.
	 */
	@Override
	public void showPopupForDevilsCard() {
		textureDevilsSixModal = new Texture("modals/modal_devils_six_bg.png");
		final MyDialog dialog = new MyDialog("", new Image(textureDevilsSixModal));

		textureOkay = new Texture("bttn_modal_okay.png");
		textureOkayHover = new Texture("bttn_modal_okay_hover.png");
		dialog.setButton(textureOkay, textureOkayHover, new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialogs.remove(dialog); // remove the dialog from cached list
                refreshDialogs();
            }
        });
		
		addCurrentBackground();
		dialog.show(stage);
		dialogs.add(dialog);	//keep track of popup for refresh on rotation
		SoundPlayer.getInstance().playLoseModalSound();
	}
	
	/**
	 * Asks for confirmation of surrender. Both buttons act on touchDown and return false, so no
	 * touchUp follows.
	 */
	private void showSurrenderConfirmPopup() {
		textureYouSureModal = new Texture("modal_you_sure_bg.png");
		final MyDialog dialog = new MyDialog("", new Image(textureYouSureModal));
		textureCancel = new Texture("bttn_modal_cancel.png");
		textureCancelHover = new Texture("bttn_modal_cancel_hover.png");
		dialog.setButton(textureCancel, textureCancelHover, new InputListener(){
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	// Cancel also slides the shelf back down if it was open.
            	if(isSlideMenuUp) {
            		tableSlideUp.addAction(Actions.moveBy(0, -textureBgShelf.getHeight(), 0.5f));
            		myBtnArrow.addAction(Actions.moveBy(0, -tableSlideUp.getHeight() + 6f, 0.5f));
            	}
            	isSlideMenuUp = false;
                dialogs.remove(dialog);	//remove the dialog from cached list
                refreshDialogs();
                return false;
            }
        });
		textureYes = new Texture("bttn_modal_yes.png");
		textureYesHover = new Texture("bttn_modal_yes_hover.png");
		dialog.setButton(textureYes, textureYesHover, new InputListener(){
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	// Yes records the loss, clears the stage's actors and the deck, and fades to the
            	// share screen, disposing this screen in the fade's last step.
            	GameStateManager.getInstance().saveLossScoreForCurrentGame();

            	stage.clear();
            	dealStack.getCards().clear();
            	
            	stage.addAction(Actions.sequence(Actions.alpha(0f, Constants.FADEOUT_DURATION), Actions.run(new Runnable() {
            		@Override
                    public void run() {
            			game.setScreen(new ShareScreen(game));
            			dispose();
            		}
            	})));
            	
            	dialogs.remove(dialog);	//remove the dialog from cached list
                refreshDialogs();
                return false;
        	}
        });
		
		addCurrentBackground();
		dialog.show(stage);
		dialogs.add(dialog);	//keep track of popup for refresh on rotation
	}
	
	private void showAutoCompletePopup() {
		// Set a flag so this popup does not come up again in the same game
		if(!hasAutoCompletePopupBeenDisplayed) {
			textureAutoCompleteModal = new Texture("modals/modal_autocomplete_bg.png");
			final MyDialog dialog = new MyDialog("", new Image(textureAutoCompleteModal));
			textureKeepPlaying = new Texture("bttn_modal_keep_playing.png");
			textureKeepPlayingHover = new Texture("bttn_modal_keep_playing_hover.png");
			// Keep playing only closes the popup; the moves stay stored but are not played.
			dialog.setButton(textureKeepPlaying, textureKeepPlayingHover, new ClickListener(){
	            @Override
	            public void clicked(InputEvent event, float x, float y) {
	                dialogs.remove(dialog); // remove the dialog from cached list
	                refreshDialogs();
	            }
	        });
			
			textureOkay = new Texture("bttn_modal_okay.png");
			textureOkayHover = new Texture("bttn_modal_okay_hover.png");
			// Okay closes the popup first, so the board is rebuilt, and then starts auto-play.
			dialog.setButton(textureOkay, textureOkayHover, new ClickListener(){
	            @Override
	            public void clicked(InputEvent event, float x, float y) {
	                dialogs.remove(dialog); // remove the dialog from cached list
	                refreshDialogs();
	                startAutoPlay();
	            }
	        });
			hasAutoCompletePopupBeenDisplayed = true;
			addCurrentBackground();
			dialog.show(stage);
			dialogs.add(dialog);	//keep track of popup for refresh on rotation
			SoundPlayer.getInstance().playAutoCompleteSound();
		}
	}

	/**
	 * Shown when hints remain but getHint finds no hint.
	 */
	private void showNoHintsPopup() {
		textureNoHintsModal = new Texture("modals/modal_no_hints_bg.png");
		final MyDialog dialog = new MyDialog("", new Image(textureNoHintsModal));
		
		textureOkay = new Texture("bttn_modal_okay.png");
		textureOkayHover = new Texture("bttn_modal_okay_hover.png");
		dialog.setButton(textureOkay, textureOkayHover, new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialogs.remove(dialog);	//remove the dialog from cached list
                refreshDialogs();
            }
        });
		
		addCurrentBackground();
		dialog.show(stage);
		dialogs.add(dialog);	//keep track of popup for refresh on rotation
	}
	
	/**
	 * Offered when the hint count is exactly 0; Buy now requests 15 hints through purchaseHelper
	 * and closes the popup at once.
	 */
	private void showBuyHintsPopup() {
		textureHintPurchaseModal = new Texture("modal_no_more_moves_purchase.png");
		final MyDialog dialog = new MyDialog("", new Image(textureHintPurchaseModal));
		textureCancel = new Texture("bttn_modal_cancel.png");
		textureCancelHover = new Texture("bttn_modal_cancel_hover.png");
		dialog.setButton(textureCancel, textureCancelHover, new InputListener(){
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	dialogs.remove(dialog);	//remove the dialog from cached list
                refreshDialogs();
                return false;
        	}
        });
		textureBuyNow = new Texture("bttn_modal_buy_now.png");
		textureBuyNowHover = new Texture("bttn_modal_buy_now_hover.png");
		dialog.setButton(textureBuyNow, textureBuyNowHover, new InputListener(){
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	purchaseHelper.purchaseHints(15);
            	dialogs.remove(dialog);	//remove the dialog from cached list
                refreshDialogs();
                return false;
        	}
        });
		
		addCurrentBackground();
		dialog.show(stage);
		dialogs.add(dialog);	//keep track of popup for refresh on rotation
	}
	
	private void showNoUndosPopup() {
		textureNoUndosModal = new Texture("modals/modal_no_more_undos.png");
		final MyDialog dialog = new MyDialog("", new Image(textureNoUndosModal));
		
		textureOkay = new Texture("bttn_modal_okay.png");
		textureOkayHover = new Texture("bttn_modal_okay_hover.png");
		dialog.setButton(textureOkay, textureOkayHover, new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialogs.remove(dialog);	//remove the dialog from cached list
                refreshDialogs();
            }
        });
		
		addCurrentBackground();
		dialog.show(stage);
		dialogs.add(dialog);	//keep track of popup for refresh on rotation
	}
	
	/**
	 * Same as the hint purchase popup, for 15 undos.
	 */
	private void showBuyUndosPopup() {
		textureUndoPurchaseModal = new Texture("modal_no_more_undos_purchase.png");
		final MyDialog dialog = new MyDialog("", new Image(textureUndoPurchaseModal));
		textureCancel = new Texture("bttn_modal_cancel.png");
		textureCancelHover = new Texture("bttn_modal_cancel_hover.png");
		dialog.setButton(textureCancel, textureCancelHover, new InputListener(){
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	dialogs.remove(dialog);	//remove the dialog from cached list
                refreshDialogs();
                return false;
        	}
        });
		textureBuyNow = new Texture("bttn_modal_buy_now.png");
		textureBuyNowHover = new Texture("bttn_modal_buy_now_hover.png");
		dialog.setButton(textureBuyNow, textureBuyNowHover, new InputListener(){
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	purchaseHelper.purchaseUndos(15);
            	dialogs.remove(dialog);	//remove the dialog from cached list
                refreshDialogs();
                return false;
        	}
        });
		
		addCurrentBackground();
		dialog.show(stage);
		dialogs.add(dialog);	//keep track of popup for refresh on rotation
	}
	
	/**
	 * No-moves popup shown by completeMove. Its surrender button reuses the shelf's surrender
	 * textures instead of loading its own.
	 */
	private void showSurrenderPopup() {
		textureNoMovesModal = new Texture("modal_no_more_moves_bg.png");
		final MyDialog dialog = new MyDialog("", new Image(textureNoMovesModal));
		dialog.setButton(textureSurrender, textureSurrenderHover, new InputListener(){
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	// The confirm popup is listed before this one is removed, so dialogs never empties
            	// and the board is not rebuilt in between.
            	showSurrenderConfirmPopup();
                dialogs.remove(dialog);	//remove the dialog from cached list
                refreshDialogs();
                return false;
        	}
        });
		textureKeepPlaying = new Texture("bttn_modal_keep_playing.png");
		textureKeepPlayingHover = new Texture("bttn_modal_keep_playing_hover.png");
		dialog.setButton(textureKeepPlaying, textureKeepPlayingHover, new InputListener(){
            @Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				dialogs.remove(dialog);	//remove the dialog from cached list
                refreshDialogs();
                return false;
        	}
        });
		textureUnchecked = new Texture("bttn_modal_unchecked.png");
		textureChecked = new Texture("bttn_modal_checked.png");
		dialog.setDoNotShow(textureUnchecked, textureChecked);
		addCurrentBackground();
		dialog.show(stage);
		dialogs.add(dialog);	//keep track of popup for refresh on rotation
	}
	
	/**
	 * Shows the new rank's icon and name. Its Okay button closes it and, when the win is already
	 * recorded, goes straight to victory, which render holds back while this popup is open.
	 */
	public void showRankPromotionPopup(Rank rank) {
		textureRankPromoModal = new Texture("modals/modal_rank_promotion_bg.png");
		final MyDialog dialog = new MyDialog("", new Image(textureRankPromoModal));

		textureOkay = new Texture("bttn_modal_okay.png");
		textureOkayHover = new Texture("bttn_modal_okay_hover.png");
		dialog.setButton(textureOkay, textureOkayHover, new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialogs.remove(dialog); // remove the dialog from cached list
                refreshDialogs();
                if (GameStateManager.getInstance().isWinRecorded()) {
                	showVictory = true;
                	showVictory();
                }
            }
        });
		
		Image rankImage = new Image(new Texture(rank.getImgIcon()));
		String rankName = rank.getName();
		dialog.setRankImage(rankImage);
		dialog.setRankTitle(rankName);
		
		addCurrentBackground();
		dialog.show(stage);
		dialogs.add(dialog);	//keep track of popup for refresh on rotation
		SoundPlayer.getInstance().playRankPromotionSound();
		//unlock rank achievement if the user is signed in
		if(!rank.getAchievementId().equals("") && Gdx.app.getPreferences("CS Preferences").getBoolean("isSignedIn", false)) {
			game.playServices.unlockAchievement(rank.getAchievementId());
		}
	}

	@Override
	public void playDeckAnimationSound() {
		SoundPlayer.getInstance().playCardFanSound();
	}

	/**
	 * Clears the flag so render stops drawing tips, and removes the view from the stage.
	 */
	@Override
	public void dismissTips() {
		needTips = false;
		tipsView.remove();
	}

	/**
	 * setScreen hides this screen before it is disposed.
	 */
	@Override
	public void goToRulesScreen() {
		game.setScreen(new RulesScreen(game));
		dispose();
	}

	/**
	 * Called when the opening deal ends: creates the tips view for the easy demo and marks the
	 * stage ready, which lets render attach input.
	 */
	@Override
	public void setInitialDealDone(boolean isInitialDealDone) {
		this.isInitialDealDone = isInitialDealDone;
		
		if(isInitialDealDone) {
			needTips = GameStateManager.getInstance().isEasyDemo();
			if(needTips) tipsView = new TipsView(this);
		}
		this.setStageReady(true);
	}

	public void setStageReady(boolean isStageReady) {
		this.isStageReady = isStageReady;
	}
}
