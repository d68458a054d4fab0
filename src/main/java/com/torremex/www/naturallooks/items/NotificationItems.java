/*
 * Maps a notifications reply: a success flag, an error list and a list of NotificationList
 * entries, each with an id, subject, message, creation date, read flag and two trigger numbers.
 * Only the creation date and the read flag have setters, so after parsing a caller can overwrite
 * those two values in place while the rest keep what the JSON gave.
 */
package com.torremex.www.naturallooks.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("NotificationList")
    @Expose
    private List<NotificationList> notificationList = null;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<NotificationList> getNotificationList() {
        return notificationList;
    }

    /**
     * Inner, non-static class, so each instance is tied to an enclosing NotificationItems; it is a
     * plain field holder with no logic.
     */
    public class NotificationList {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Subject")
        @Expose
        private String subject;
        @SerializedName("Message")
        @Expose
        private String message;
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        /**
         * Boxed Boolean: null when the key is absent, so using it directly as a condition would
         * throw on unboxing.
         */
        @SerializedName("IsReaded")
        @Expose
        private Boolean isReaded;
        @SerializedName("TriggerTypeId")
        @Expose
        private Integer triggerTypeId;
        @SerializedName("TriggerId")
        @Expose
        private Integer triggerId;

        public Integer getId() {
            return id;
        }

        public String getSubject() {
            return subject;
        }

        public String getMessage() {
            return message;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public Boolean getIsReaded() {
            return isReaded;
        }

        public void setIsReaded(Boolean isReaded) {
            this.isReaded = isReaded;
        }

        public Integer getTriggerTypeId() {
            return triggerTypeId;
        }

        public Integer getTriggerId() {
            return triggerId;
        }
    }
}
