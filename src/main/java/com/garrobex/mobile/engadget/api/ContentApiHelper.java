/*
 * Runs the app's content and search requests asynchronously and hands the results to caller
 * callbacks. Each public method builds a Call from the services created in the constructor and
 * enqueues it. A 2xx status delivers the parsed posts through onSuccess, while any other status, a
 * network error or a parse error ends in onFailure. Most post requests then queue a
 * ProcessPostsResponse task on AsyncTask's serial executor, which passes the same posts and a
 * per-request code to ApiResponseProcessor after the callback has already run. Tag requests and
 * search results skip that step, and the sponsored-post request hands Retrofit's callback straight
 * through.
 */
package com.garrobex.mobile.engadget.api;

import android.os.AsyncTask;
import android.util.Log;

import com.garrobex.mobile.engadget.data.ApiResponseProcessor;
import com.garrobex.mobile.engadget.interfaces.PostsCallback;
import com.garrobex.mobile.engadget.interfaces.SearchResultsCallback;
import com.garrobex.mobile.engadget.models.Post;
import com.garrobex.mobile.engadget.models.PostsResponse;
import com.garrobex.mobile.engadget.models.SearchResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContentApiHelper {

    private static final String TAG = ContentApiHelper.class.getSimpleName();

    private ApiClient.ContentApiService contentApiService;
    private ApiClient.SearchApiService searchApiService;

    /**
     * getSearchResults reads these values by index, so they must stay in the order of
     * SearchApiService's parameters. Index 0 is the engine key, 1–10 are the fetch fields, 11–13
     * the type filters, 14 the per_page value, 15–20 the search fields, 21 the sort field and 22
     * the spelling mode. For example, mSearchFields[14], "20", is sent as per_page=20.
     */
    String[] mSearchFields = new String[]{
            "YOUR_SWIFTYPE_ENGINE_KEY",
            "type",
            "content_type_id",
            "has_gallery",
            "title",
            "dek",
            "blogger_name",
            "published_at",
            "image",
            "duration",
            "engadget_score",
            "reviews",
            "articles",
            "videos",
            "20",
            "title^5",
            "main_tag_label",
            "blogger_name",
            "model",
            "brand",
            "tags",
            "published_at",
            "retry",
    };

    /**
     * Both services come from the static Retrofit instances in ApiClient, so every helper instance
     * shares the same underlying HTTP clients.
     */
    public ContentApiHelper() {
        contentApiService = ApiClient.builder.create(ApiClient.ContentApiService.class);
        searchApiService = ApiClient.searchbuilder.create(ApiClient.SearchApiService.class);
    }

    public void getLatestReviews(final PostsCallback reviewsCallback) {

        Call<PostsResponse> latestReviewsResponseCall = contentApiService.getLatestReviewsResponse(20);
        latestReviewsResponseCall.enqueue(new Callback<PostsResponse>() {
            // On Android, Retrofit runs these callbacks on the main thread, so onSuccess runs
            // there, and the processing task is queued only after onSuccess returns.
            @Override
            public void onResponse(Call<PostsResponse> call, Response<PostsResponse> response) {
                // Only 2xx statuses count as success. For any other status, body() is null and the
                // caller gets onFailure with no detail.
                if (response.code() >= 200 && response.code() < 300) {
                    reviewsCallback.onSuccess(response.body().getPosts());
                    // Code 0 marks reviews. The other requests use 1 for videos, 2 featured, 3
                    // latest, 4 popular, 6 several ids and 7 one id. SERIAL_EXECUTOR runs queued
                    // tasks one at a time in submission order, so two responses are never
                    // processed at once.
                    new ProcessPostsResponse(response.body().getPosts(), 0).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    reviewsCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<PostsResponse> call, Throwable t) {
                // This path covers transport errors and bodies Gson couldn't parse, and the
                // Throwable is only logged.
                Log.d("LatestReviews", "error is " + t);
                reviewsCallback.onFailure();
            }
        });

    }

    public void getLatestVideos(final PostsCallback videosCallback) {
        // Same flow as getLatestReviews, with a fixed limit of 20 and processing code 1.
        Call<PostsResponse> latestVideosResponseCall = contentApiService.getLatestVideosResponse(20);
        latestVideosResponseCall.enqueue(new Callback<PostsResponse>() {
            @Override
            public void onResponse(Call<PostsResponse> call, Response<PostsResponse> response) {
                if (response.code() >= 200 && response.code() < 300) {
                    videosCallback.onSuccess((response.body()).getPosts());
                    new ProcessPostsResponse(response.body().getPosts(), 1).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    videosCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<PostsResponse> call, Throwable t) {
                Log.d("LatestVideos", "error is " + t);
                videosCallback.onFailure();
            }
        });

    }

    public void getFeaturedPosts(final PostsCallback postsCallback) {
        // Featured requests ask for five posts and pass code 2.
        Call<PostsResponse> featuredPostsCall = contentApiService.getFeaturedPostsResponse(5);
        featuredPostsCall.enqueue(new Callback<PostsResponse>() {
            @Override
            public void onResponse(Call<PostsResponse> call, Response<PostsResponse> response) {
                if (response.code() >= 200 && response.code() < 300) {
                    postsCallback.onSuccess(response.body().getPosts());
                    new ProcessPostsResponse(response.body().getPosts(), 2).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    postsCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<PostsResponse> call, Throwable t) {
                Log.d("FeaturedPosts", "error is " + t);
                postsCallback.onFailure();
            }
        });
    }

    public void getLatestPosts(int pageNumber, int limit, final PostsCallback postsCallback) {
        // Page and limit come straight from the caller, and the helper keeps no paging state. For
        // example, getLatestPosts(2, 20, cb) requests latest?page=2&limit=20.
        Call<PostsResponse> latestPostsCall = contentApiService.getLatestFeedResponse(pageNumber, limit);
        latestPostsCall.enqueue(new Callback<PostsResponse>() {
            @Override
            public void onResponse(Call<PostsResponse> call, Response<PostsResponse> response) {
                if (response.code() >= 200 && response.code() < 300) {
                    // The feed inserts its ad and module slots into the list it is given, so it
                    // gets its own copy and only the server's posts are stored.
                    postsCallback.onSuccess(new ArrayList<>(response.body().getPosts()));
                    new ProcessPostsResponse(response.body().getPosts(), 3).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    postsCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<PostsResponse> call, Throwable t) {
                Log.d("LatestPosts", "error is " + t);
                postsCallback.onFailure();
            }
        });
    }

    public void getMostPopularPosts(int pageNumber, int limit, final PostsCallback postsCallback) {
        Call<PostsResponse> mostPopularPostsCall = contentApiService.getMostPopularPostsResponse(pageNumber, limit);
        mostPopularPostsCall.enqueue(new Callback<PostsResponse>() {
            @Override
            public void onResponse(Call<PostsResponse> call, Response<PostsResponse> response) {
                if (response.code() >= 200 && response.code() < 300) {
                    // As with the latest feed, the callback receives a new list, so entries it
                    // adds or removes don't change the list given to the processing task.
                    postsCallback.onSuccess(new ArrayList<>(response.body().getPosts()));
                    new ProcessPostsResponse(response.body().getPosts(), 4).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    postsCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<PostsResponse> call, Throwable t) {
                Log.d("MostPopularPosts", "error is " + t);
                postsCallback.onFailure();
            }
        });
    }

    /**
     * Retrofit's own callback is passed through, so the caller must check the status code and body
     * itself, and no processing task runs.
     */
    public void getSponsoredPost(Callback<Post> postCallback) {
        Call<Post> sponsoredPostCall = contentApiService.getSponsoredPost();
        sponsoredPostCall.enqueue(postCallback);
    }

    /**
     * The two overloads differ only in the Call they build; enqueueTagByName handles the response
     * for both.
     */
    public void getPostsByTagName(String tag, final PostsCallback postsCallback) {
        Call<PostsResponse> postsByTagCall = contentApiService.getPostResponseForTag(tag);
        enqueueTagByName(postsByTagCall, postsCallback);
    }

    public void getPostsByTagName(String tag, int limit, final PostsCallback postsCallback) {
        Call<PostsResponse> postsByTagCall = contentApiService.getPostResponseForTag(tag, limit);

        enqueueTagByName(postsByTagCall, postsCallback);
    }

    /**
     * Posts fetched by tag go only to the callback; no ProcessPostsResponse task is queued for
     * them.
     */
    public void enqueueTagByName(Call<PostsResponse> postsByTagCall, final PostsCallback postsCallback) {
        postsByTagCall.enqueue(new Callback<PostsResponse>() {
            @Override
            public void onResponse(Call<PostsResponse> call, Response<PostsResponse> response) {
                if (response.code() >= 200 && response.code() < 300) {
                    postsCallback.onSuccess(response.body().getPosts());
                } else {
                    postsCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<PostsResponse> call, Throwable t) {
                Log.d("PostsByTag", "error is " + t);
                postsCallback.onFailure();
            }
        });
    }

    /**
     * get posts by list of IDs
     */
    public void getPostsByIDs(String IDs, final boolean isSinglePost, final PostsCallback postsCallback) {
        // isSinglePost only selects the processing code, 7 for one post and 6 for several; the
        // request and the callback are the same either way.
        Call<PostsResponse> postsByIDsCall = contentApiService.getPostsByIDs(IDs);
        postsByIDsCall.enqueue(new Callback<PostsResponse>() {
            @Override
            public void onResponse(Call<PostsResponse> call, Response<PostsResponse> response) {
                if (response.code() >= 200 && response.code() < 300) {
                    postsCallback.onSuccess(response.body().getPosts());
                    new ProcessPostsResponse(response.body().getPosts(), isSinglePost ? 7 : 6).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    postsCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<PostsResponse> call, Throwable t) {
                Log.d("PostsByIDs", "error is " + t);
                postsCallback.onFailure();
            }
        });
    }

    public void getSearchResults(String title, int pageNumber, final SearchResultsCallback searchResultsCallback) {

        // Every argument after pageNumber comes from mSearchFields in index order, one for each
        // SearchApiService parameter.
        Call<SearchResponse> searchResultsCall = searchApiService.getSearchResults(title, pageNumber, mSearchFields[0], mSearchFields[1], mSearchFields[2], mSearchFields[3], mSearchFields[4], mSearchFields[5], mSearchFields[6], mSearchFields[7], mSearchFields[8], mSearchFields[9], mSearchFields[10], mSearchFields[11], mSearchFields[12], mSearchFields[13], mSearchFields[14], mSearchFields[15], mSearchFields[16], mSearchFields[17], mSearchFields[18], mSearchFields[19], mSearchFields[20], mSearchFields[21], mSearchFields[22]);
        searchResultsCall.enqueue(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                if (response.code() >= 200 && response.code() < 300) {
                    // Results are read through getRecords().getResults(), and none of them are
                    // passed to ApiResponseProcessor.
                    searchResultsCallback.onSuccess(((response.body()).getRecords()).getResults());
                } else {
                    searchResultsCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                Log.d("SearchResults", "error is " + t);
                searchResultsCallback.onFailure();
            }
        });

    }

    /**
     * This is a non-static inner task, so it keeps a reference to its ContentApiHelper until it
     * finishes. For latest and popular requests, the list it holds is the response's own list, not
     * the copy given to the callback.
     */
    private class ProcessPostsResponse extends AsyncTask<Void, Void, Void> {

        List<Post> posts;
        int code;

        public ProcessPostsResponse(List<Post> posts, int code) {
            this.posts = posts;
            this.code = code;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread, away from the main thread where the callback ran.
            ApiResponseProcessor.processPostsResponse(posts, code);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

}
