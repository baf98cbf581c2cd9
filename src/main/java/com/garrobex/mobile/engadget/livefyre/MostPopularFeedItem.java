/*
 * Shape of the most-popular response as Gson fills it in: a data array whose entries carry title,
 * url, initUrl, updated, numeric id and siteId, a string articleId and a float heat value. All
 * fields are private and can only be read through their getters.
 */
package com.garrobex.mobile.engadget.livefyre;

public class MostPopularFeedItem {
    private DataItem[] data;

    public DataItem[] getData() {
        return data;
    }

    public class DataItem {
        private String updated;
        /**
         * Both an int id and a String articleId are mapped. A non-numeric JSON value for id makes
         * Gson throw JsonSyntaxException.
         */
        private int id;
        private String url;
        private String title;
        private int siteId;
        private String initUrl;
        private float heat;
        private String articleId;
        
        public String getUpdated() {
            return updated;
        }
        
        public String getUrl() {
            return url;
        }
        
        public String getTitle() {
            return title;
        }
        
        public String getInitUrl() {
            return initUrl;
        }
        public float getHeat() {
            return heat;
        }
        
        public int getSiteId() {
            return siteId;
        }

        public String getArticleId() {
            return articleId;
        }

        public int getId() {
            return id;
        }
    }
}
