/*
 * Mutable holder for one chat message: an id, the body, two timestamp strings and a set of status
 * flags. Every flag is a Boolean wrapper that starts null, not false. Any caller that unboxes an
 * unset flag, for example in an if test, throws NullPointerException, so each flag must be set or
 * null-checked first.
 */
package com.renvovia.optlar.models;

	public class Message {
    	int id;
    	String body;
    	/**
    	 * created_at and created_at_to_iso are separate strings set independently; no conversion
    	 * between them happens here.
    	 */
    	String created_at;
    	String created_at_to_iso;
    	/**
    	 * Null until set, like every flag below; null is a third state distinct from false.
    	 */
    	Boolean ero_send;
    	Boolean delivered;
    	Boolean done_sending;
    	Boolean from_me;
    	Boolean from_server;
        Boolean error_in_sending;
        /**
         * Its accessors are named getIsSeen and setIsSeen rather than following the isX pattern.
         */
        Boolean isSeen;

        public Boolean getIsSeen() {
            return isSeen;
        }

        public void setIsSeen(Boolean isSeen) {
            this.isSeen = isSeen;
        }

        public Boolean getError_in_sending() {
            return error_in_sending;
        }

        public void setError_in_sending(Boolean error_in_sending) {
            this.error_in_sending = error_in_sending;
        }

        public Boolean getFrom_server() {
            return from_server;
        }

        public void setFrom_server(Boolean from_server) {
            this.from_server = from_server;
        }

        public Boolean getFrom_me() {
            return from_me;
        }

        public void setFrom_me(Boolean from_me) {
            this.from_me = from_me;
        }

        public Boolean getDone_sending() {
            return done_sending;
        }

        public void setDone_sending(Boolean done_sending) {
            this.done_sending = done_sending;
        }

        public Boolean getDelivered() {
            return delivered;
        }

        public void setDelivered(Boolean delivered) {
            this.delivered = delivered;
        }

        public Boolean getEro_send() {
            return ero_send;
        }

        public void setEro_send(Boolean ero_send) {
            this.ero_send = ero_send;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCreated_at_to_iso() {
            return created_at_to_iso;
        }

        public void setCreated_at_to_iso(String created_at_to_iso) {
            this.created_at_to_iso = created_at_to_iso;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }
    }
