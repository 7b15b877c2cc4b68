/*
 * Immutable value for one test: id, status, fakeSyllsNo setting, saved score and category, as
 * TestRepository fills them; it has no logic.
 */
package com.bribenor.readingplantsua.model;

public class TestItem {
    private final int id;
    private final TestStatus status;
    private final int fakeSyllsNo;
    private final int score;
    /**
     * 1 to 5 when built by TestRepository, three tests per category.
     */
    private final int category;

    public TestItem(int id, TestStatus status, int fakeSyllsNo, int score, int category) {
        this.id = id;
        this.status = status;
        this.fakeSyllsNo = fakeSyllsNo;
        this.score = score;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public TestStatus getStatus() {
        return status;
    }

    public int getFakeSyllsNo() {
        return fakeSyllsNo;
    }

    public int getScore() {
        return score;
    }

    public int getCategory() {
        return category;
    }
}
