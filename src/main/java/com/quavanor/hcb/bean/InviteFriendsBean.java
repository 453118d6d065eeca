/*
 * Holds a response with status, info and an InviteFriends object, whose three values
 * (today_amount, friends and amount) are kept as strings. Nothing here parses or checks them, so
 * callers get the raw text.
 */
package com.quavanor.hcb.bean;

public class InviteFriendsBean {

    private int status;

    private InviteFriends data;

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

    private String info;

    public InviteFriends getData() {
        return data;
    }

    public void setData(InviteFriends data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing InviteFriendsBean. All
     * three strings stay null until they are set.
     */
    public class InviteFriends {
        private String today_amount;

        public String getToday_amount() {
            return today_amount;
        }

        public void setToday_amount(String today_amount) {
            this.today_amount = today_amount;
        }

        public String getFriends() {
            return friends;
        }

        public void setFriends(String friends) {
            this.friends = friends;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        private String friends;
        private String amount;
    }
}
