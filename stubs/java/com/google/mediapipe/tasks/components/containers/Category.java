// Stand-in for MediaPipe Tasks' Category: MediaPipe is not served for the JVM.
package com.google.mediapipe.tasks.components.containers;

public class Category {
    private final float score;
    private final int index;
    private final String categoryName;

    private Category(float score, int index, String categoryName) {
        this.score = score;
        this.index = index;
        this.categoryName = categoryName;
    }

    public static Category create(float score, int index, String categoryName, String displayName) {
        return new Category(score, index, categoryName);
    }

    public float score() { return score; }

    public int index() { return index; }

    public String categoryName() { return categoryName; }

    @Override
    public String toString() { return categoryName + "(" + score + ")"; }
}
