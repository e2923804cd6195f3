/*
 * Names a category by the chain of child names that CategoryList.find follows from the root.
 */
package app.list;

/**
 * A category by the names of the categories leading to it; no name is the root.
 */
public class CategoryPath {
    public final String[] segments;

    public CategoryPath(String[] segments) {
        this.segments = segments;
    }
}
