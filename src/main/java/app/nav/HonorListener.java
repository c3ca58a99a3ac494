/*
 * Implementers receive the TextPair picked from the list and apply it.
 */
package app.nav;

import app.model.TextPair;

/**
 * Takes the item picked in the honours and scars list.
 */
public interface HonorListener {
    void applySelection(TextPair item);
}
