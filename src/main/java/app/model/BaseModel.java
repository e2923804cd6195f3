/*
 * Base of out-event data; both getters return null unless a subclass overrides them.
 */
package app.model;

import b5.ColorBundle;
import b5.ImageSource;

/**
 * Data of an out-event, shown by the screen host.
 */
public abstract class BaseModel {

    public ColorBundle getColors() {
        return null;
    }

    public ImageSource getImages() {
        return null;
    }
}
