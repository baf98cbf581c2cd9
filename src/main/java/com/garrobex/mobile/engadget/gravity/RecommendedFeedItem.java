/*
 * Holds a recommended-articles response as Gson fills it in by reflection: an array of payload
 * entries and one Meta object. Each payload entry has a title, url, image, summary, author, target
 * URL and a raw timestamp string. The Meta object carries an impression hash and an
 * impression-viewed callback string. Every field is private and can only be read through its
 * getter.
 */
package com.garrobex.mobile.engadget.gravity;

public class RecommendedFeedItem {
    private PayloadItem[] payload;
    private Meta meta;

    public PayloadItem[] getPayload() {
        return payload;
    }
    public Meta getMeta(){
        return meta;
    }

    public class PayloadItem {
        private String title;
        private String url;
        private String image;
        /**
         * The underscore matches the JSON key that Gson maps by field name, while the getter
         * exposes it in camel case.
         */
        private String publish_timestamp;
        private String summary;
        private String author;
        private String targetUrl;
        
        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }

        public String getPublishTimestamp() {
            return publish_timestamp;
        }

        public String getSummary() {
            return summary;
        }

        public String getAuthor() {
            return author;
        }
        public String getTargetUrl() {
            return targetUrl;
        }
    }
    public class Meta{
        private String impressionHash;
        private String impressionViewedCallback;
        
        public String getImpressionHash(){
            return impressionHash;
        }
        
        public String getImpressionViewedCallback(){
            return impressionViewedCallback;
        }
    }
}
