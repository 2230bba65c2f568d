/*
 * Carries an answer outcome for one question: its id, an item string and a list of Result entries,
 * each pairing a page number with a boolean result. The list is stored and returned as given.
 */
package com.nd.pad.iclassroom.writer.entity;

import java.util.List;

public class WriterAnswerCallback {
    private String question_id;
    private String item;
    private List<Result> results;

    public String getQuestion_id() {
        return question_id;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public List<Result> getResults() {
        return results;
    }

    public void setResults(List<Result> results) {
        this.results = results;
    }

    /**
     * One entry per page; page_number reads 0 and result reads false when they were never set.
     */
    public static class Result {
        private int page_number;
        private boolean result;

        public int getPage_number() {
            return page_number;
        }

        public void setPage_number(int page_number) {
            this.page_number = page_number;
        }

        public boolean getResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }
    }
}
