/*
 * Mutable bean that pairs a question ID and an item string with a list of per-page boolean
 * outcomes, each held in the nested Result class.
 */
package com.nd.pad.iclassroom.makeword.entity;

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

    /**
     * Returns the stored list itself, which is null until set; no copy is made, so changes by the
     * caller affect this object.
     */
    public List<Result> getResults() {
        return results;
    }

    public void setResults(List<Result> results) {
        this.results = results;
    }

    /**
     * One entry per page, where page_number names the page and result is its outcome; unset fields
     * default to 0 and false.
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
