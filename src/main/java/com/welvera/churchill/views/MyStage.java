/*
 * A Stage whose addActor first detaches the actor from any parent, so adding it again appends it
 * last among the root's children.
 */
package com.welvera.churchill.views;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * A stage for screens that rebuild their drawing order every frame by adding their actors again:
 * an actor already on the stage is moved to the top, as that rebuild expects.
 */
public class MyStage extends Stage {

    public MyStage(Viewport viewport) {
        super(viewport);
    }

    @Override
    public void addActor(Actor actor) {
        // Removing without unfocusing keeps a drag or touch on the actor going.
        if (actor.hasParent()) actor.getParent().removeActor(actor, false);
        // The last child is drawn last, which puts it on top.
        super.addActor(actor);
    }
}
