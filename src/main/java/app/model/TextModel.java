/*
 * An immutable title-and-text model. toString joins the two with an empty line: title "Info" and
 * text "Done" give Info, an empty line, then Done.
 */
package app.model;

/**
 * A model the screen host shows as plain text: a title and its lines.
 */
public class TextModel extends BaseModel {
    public final String title;
    public final String text;

    public TextModel(String title, String text) {
        this.title = title;
        this.text = text;
    }

    @Override
    public String toString() {
        return title + "\n\n" + text;
    }
}
