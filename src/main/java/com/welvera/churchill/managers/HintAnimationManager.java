/*
 * Shows a hint by marking a card and its destination with two images that spin in opposite
 * directions and two overlays that blink, then hides them all after about three seconds. startHint
 * places the images and starts a java.util.Timer whose ticks are posted to the render thread. Each
 * tick rotates, toggles blinking and counts, and the tick past the limit calls stopHint, which
 * resets the count and hides everything. The animated flag tells callers whether a hint is
 * running.
 */
package com.welvera.churchill.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.welvera.churchill.constants.Constants;
import com.welvera.churchill.views.cards.CardView;
import com.welvera.churchill.views.cards.GameStack;
import com.welvera.churchill.views.cards.Stack;

import java.util.Timer;
import java.util.TimerTask;

public class HintAnimationManager{
	private static final int LIMIT_TASKS = 40; // (* 75ms delay) 3 sec
	private Timer timer;
	private int task = 0;
	private Image hintViewCard;
	private Image hintViewDest;
	private Image hintBlinkCard;
	private Image hintBlinkDest;
	private boolean animated = false;
	
	/**
	 * Origins are set to the image centres so rotateBy spins them in place; the sizes are read at
	 * this point, so the images must already be sized.
	 */
	public HintAnimationManager(Image hintViewCard, Image hintViewDest, Image hintBlinkCard, Image hintBlinkDest){
		this.hintViewCard = hintViewCard;
		this.hintViewCard.setOrigin(this.hintViewCard.getWidth()/2,this.hintViewCard.getHeight()/2);
		this.hintViewCard.setVisible(false);
		this.hintViewDest = hintViewDest;
		this.hintViewDest.setOrigin(this.hintViewDest.getWidth()/2,this.hintViewDest.getHeight()/2);
		this.hintViewDest.setVisible(false);
		this.hintBlinkCard = hintBlinkCard;
		this.hintBlinkCard.setVisible(false);
		this.hintBlinkDest = hintBlinkDest;
		this.hintBlinkDest.setVisible(false);

	}
	
	public void startHint(CardView cardToTarget, final Stack destination){
		animated = true;
		setPositionOfTargets(cardToTarget, destination);
		hintViewCard.setVisible(true);
		hintViewDest.setVisible(destination != null);
		hintBlinkCard.setVisible(false);
		hintBlinkDest.setVisible(false);
		
		// TimerTask runs on the java.util.Timer thread, which only posts each tick to the render
		// thread, where the actors are drawn.
		timer = new Timer();
		// The first tick comes after 75 ms, then one every 75 ms.
		timer.schedule( new TimerTask() {
		    @Override
		    public void run() {
		    	Gdx.app.postRunnable(new Runnable() {
		    		@Override
		    		public void run() {
		    			// A tick posted before stopHint ran is dropped.
		    			if (!animated) return;
			    	hintViewCard.rotateBy(5);
			    	hintViewDest.rotateBy(-5);
			    	// Blink overlays show on one tick in five (task 0, 5, 10, …) and stay hidden
			    	// on the other four.
			    	if(task % 5 == 0){
			    		hintBlinkCard.setVisible(true);
			    		hintBlinkDest.setVisible(destination != null);
			    	}else{
			    		hintBlinkCard.setVisible(false);
			    		hintBlinkDest.setVisible(false);
			    	}
			    	task++;
			    	// task reaches 41 on the 41st tick, so the hint ends about 41 × 75 = 3075 ms
			    	// after startHint.
			    	if(task > LIMIT_TASKS){
			    		stopHint();
			    	}
		    		}
		    	});
		    }
		}, 75,75);
	}
	
	private void stopHint(){
		animated = false;
		timer.purge();
		timer.cancel();
		// Resetting the count lets the next hint blink on its first tick.
		task = 0;
		hintViewCard.setVisible(false);
		hintViewDest.setVisible(false);
		hintBlinkCard.setVisible(false);
		hintBlinkDest.setVisible(false);
	}
	
	private void setPositionOfTargets(CardView cardToTarget, Stack destination){
		// Centres the spinning image on the card, while the blink overlay covers the card exactly.
		hintViewCard.setPosition( cardToTarget.getX()+cardToTarget.getWidth()/2-hintViewCard.getWidth()/2, cardToTarget.getY()+cardToTarget.getHeight()/2-hintViewCard.getHeight()/2);	
		hintBlinkCard.setSize(cardToTarget.getWidth(),cardToTarget.getHeight());
		hintBlinkCard.setPosition(cardToTarget.getX(), cardToTarget.getY());
		
		// With a null destination nothing is placed here, and startHint and each tick keep both
		// destination images hidden.
		if(destination != null){
			CardView lastCard = destination.getLastCard();
			// An empty destination has no card to aim at, so its base point is used with a
			// card-sized box: 110.5 and 169 are half of the large 221 by 338 card, and 85 and 130
			// are half of the small 170 by 260 card.
			if(lastCard == null){
				if(destination instanceof GameStack){
					hintViewDest.setPosition( destination.getBaseX()+110.5f-hintViewDest.getWidth()/2, destination.getBaseY()+169-hintViewDest.getHeight()/2);	
					hintBlinkDest.setSize(Constants.CARD_WIDTH_LARGE, Constants.CARD_HEIGHT_LARGE);
				} else{
					hintViewDest.setPosition( destination.getBaseX()+85-hintViewDest.getWidth()/2, destination.getBaseY()+130-hintViewDest.getHeight()/2);
					hintBlinkDest.setSize(Constants.CARD_WIDTH, Constants.CARD_HEIGHT);
				}
				hintBlinkDest.setPosition(destination.getBaseX(),destination.getBaseY());
			} else{
				// A destination that holds cards is marked on the card returned by getLastCard.
				hintViewDest.setPosition( lastCard.getX()+lastCard.getWidth()/2-hintViewDest.getWidth()/2, lastCard.getY()+lastCard.getHeight()/2-hintViewDest.getHeight()/2);
				hintBlinkDest.setSize(lastCard.getWidth(),lastCard.getHeight());
				hintBlinkDest.setPosition(lastCard.getX(),lastCard.getY());
			}					
		}
	}

	/**
	 * True from startHint until stopHint runs.
	 */
	public boolean isAnimated() {
		return animated;
	}
}
