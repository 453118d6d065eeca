/*
 * Holds a response with status, info and a data object. The data object splits classification
 * items into two lists, en_category and game_category, each with a plain getter and setter.
 */
package com.quavanor.hcb.bean;

import java.util.List;

public class CategoryBean {
    private int status;
    private String info;
    private CategoryInfo data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public CategoryInfo getData() {
        return data;
    }

    public void setData(CategoryInfo data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing CategoryBean. Either
     * list stays null until it is set.
     */
    public class CategoryInfo {
        private List<ClassificationItem_Bean> en_category;

        public List<ClassificationItem_Bean> getEn_category() {
            return en_category;
        }

        public void setEn_category(List<ClassificationItem_Bean> en_category) {
            this.en_category = en_category;
        }

        public List<ClassificationItem_Bean> getGame_category() {
            return game_category;
        }

        public void setGame_category(List<ClassificationItem_Bean> game_category) {
            this.game_category = game_category;
        }

        private List<ClassificationItem_Bean> game_category;

    }

}
