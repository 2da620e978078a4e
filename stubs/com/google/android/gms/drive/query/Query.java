// Stand-in for Google Play services' Drive API and its sign-in, which are not rebuilt here: the
// client connects at once, and the Drive is a small working replacement that keeps its files in
// a folder of the app's files dir (drive/appfolder, one file per title).
package com.google.android.gms.drive.query;

public class Query {
    final String title;

    Query(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String title;

        public Builder addFilter(String titleFilter) {
            title = titleFilter;
            return this;
        }

        public Query build() {
            return new Query(title);
        }
    }
}
