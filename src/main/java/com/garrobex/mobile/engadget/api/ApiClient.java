/*
 * Configures the HTTP stack for two remote services and declares their endpoints as Retrofit
 * interfaces. Content requests go through builder, which combines a base URL, a shared OkHttp
 * client and a Gson instance that picks a Post subclass from each item's "type" field. Search
 * requests go through searchbuilder, which uses plain Gson and Retrofit's own default client.
 * Callers turn either Retrofit into a service with create() and then enqueue the Call objects it
 * returns.
 */
package com.garrobex.mobile.engadget.api;

import com.garrobex.mobile.engadget.models.Article;
import com.garrobex.mobile.engadget.models.Post;
import com.garrobex.mobile.engadget.models.PostsResponse;
import com.garrobex.mobile.engadget.models.PrivacyConfig;
import com.garrobex.mobile.engadget.models.Review;
import com.garrobex.mobile.engadget.models.SearchResponse;
import com.garrobex.mobile.engadget.models.Video;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class ApiClient {

    private static final String BASE_URL = "https://api.newsapp.example/api/mte/";

    private static final String STAGING_URL = "http://api-staging.newsapp.example/api/mte/";

    private static final String TAG = ApiClient.class.getSimpleName();

    /**
     * Gson reads each Post's "type" member to choose the class: "article" gives Article, "video"
     * Video, "review" Review and "default" a plain Post. A label outside these four makes
     * deserialization fail, and Retrofit then reports the call through onFailure instead of
     * onResponse.
     */
    public static final RuntimeTypeAdapterFactory<Post> typeFactory = RuntimeTypeAdapterFactory
            .of(Post.class, "type")
            .registerSubtype(Article.class, "article")
            .registerSubtype(Video.class, "video")
            .registerSubtype(Review.class, "review")
            .registerSubtype(Post.class, "default");

    /**
     * The factory has to be registered before create(), because a built Gson can't take new
     * adapters. Lenient mode lets the converter accept JSON that strict parsing would reject.
     */
    public static final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(typeFactory)
            .setLenient()
            .create();

    public static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Relative endpoint paths resolve against the base URL, which ends in a slash. For example,
     * "latest" becomes .../api/mte/latest, with page and limit appended as query parameters.
     */
    public static Retrofit builder = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClient)
            .build();

    /**
     * Every method returns an unstarted Call, and nothing is sent until the caller enqueues or
     * executes it. For example, getLatestFeedResponse(2, 20) requests latest?page=2&limit=20.
     */
    public interface ContentApiService {

        @GET("popular")
        Call<PostsResponse> getMostPopularPostsResponse(@Query("page") int page, @Query("limit") int limit);

        @GET("featured")
        Call<PostsResponse> getFeaturedPostsResponse(@Query("limit") int limit);

        @GET("latest")
        Call<PostsResponse> getLatestFeedResponse(@Query("page") int page, @Query("limit") int limit);

        @GET("latest_reviews")
        Call<PostsResponse> getLatestReviewsResponse(@Query("limit") int limit);

        @GET("latest_videos")
        Call<PostsResponse> getLatestVideosResponse(@Query("limit") int limit);

        @GET("posts/sponsored")
        Call<Post> getSponsoredPost();

        /**
         * Both overloads share this path, and the tag is URL-encoded into it, so tag "apple"
         * requests posts/apple. The second overload also adds a limit query.
         */
        @GET("posts/{tag_name}")
        Call<PostsResponse> getPostResponseForTag(@Path("tag_name") String tag);

        @GET("posts/{tag_name}")
        Call<PostsResponse> getPostResponseForTag(@Path("tag_name") String tag, @Query("limit") int limit);

        @GET("posts")
        Call<PostsResponse> getPostsByIDs(@Query("post_ids") String postIDs);

        @GET("privacy_config")
        Call<PrivacyConfig> getPrivacyConfig();

    }

    private static final String SWIFTTYPE_SEARCH_URL = "https://api.swiftype.com/api/v1/public/engines/";

    /**
     * No client is set, so Retrofit builds a default OkHttp client without the 60-second timeouts
     * above. Plain Gson maps the responses without the Post subtype factory.
     */
    public static Retrofit searchbuilder = new Retrofit.Builder()
            .baseUrl(SWIFTTYPE_SEARCH_URL)
            .addConverterFactory(GsonConverterFactory.create(new Gson()))
            .build();

    public interface SearchApiService {
        /**
         * Repeated names such as fetch_fields[page][] are sent once per argument in declaration
         * order, so the order of the arguments decides the order of those repeated values in the
         * URL.
         */
        @GET("search.json")
        Call<SearchResponse> getSearchResults(
                @Query("q") String title,
                @Query("page") int page,
                @Query("engine_key") String engine,
                @Query("fetch_fields[page][]") String type,
                @Query("fetch_fields[page][]") String contentTypeId,
                @Query("fetch_fields[page][]") String hasGallery,
                @Query("fetch_fields[page][]") String title2,
                @Query("fetch_fields[page][]") String dek,
                @Query("fetch_fields[page][]") String bloggerName,
                @Query("fetch_fields[page][]") String publishedAt,
                @Query("fetch_fields[page][]") String image,
                @Query("fetch_fields[page][]") String duration,
                @Query("fetch_fields[page][]") String engadgetScore,
                @Query("filters[page][type][]") String type_reviews,
                @Query("filters[page][type][]") String type_articles,
                @Query("filters[page][type][]") String type_videos,
                @Query("per_page") String per_page,
                @Query("search_fields[page][]") String field_title,
                @Query("search_fields[page][]") String mainTagLabel,
                @Query("search_fields[page][]") String bloggerName2,
                @Query("search_fields[page][]") String model,
                @Query("search_fields[page][]") String brand,
                @Query("search_fields[page][]") String tags,
                @Query("sort_field[page]") String sort_field,
                @Query("spelling") String spelling);

    }

}
