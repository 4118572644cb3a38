/*
 * Holds card moves in the order they were added and, each time it is polled, hands every move
 * whose start time has passed to its target stack.
 */
package com.welvera.churchill.managers;

import com.welvera.churchill.models.CardAction;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

public class AnimationManager {
	Queue<CardAction> queuedMoves = new LinkedList<CardAction>();
	
	public void addActionToQueue(CardAction move){
		queuedMoves.add(move);
	}
		
	/**
	 * Stops at the first queued action that is not yet due, even if a later one is, so actions run
	 * in the order they were added; returns true if at least one ran, and false on an empty queue.
	 */
	public boolean runNextActions(){
		boolean hasMoved = false;
		while(queuedMoves.peek() != null && queuedMoves.peek().getStart().before(new Date())){
			CardAction nextMoveToGo = queuedMoves.poll();
			nextMoveToGo.getStack().addCardAutomatically(nextMoveToGo.getCardView(), nextMoveToGo.getSound());
			hasMoved = true;
		}
		return hasMoved;
	}
	
	public boolean hasMoreAnimations(){
		return queuedMoves.size() > 0;
	}
}
