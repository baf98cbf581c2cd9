package com.flurry.android.impl.core.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers over URI strings. Empty or unparseable input comes back unchanged, and the
 * boolean checks answer false on an empty argument.
 */
public final class UriUtils {

   private static final String HTTP_SCHEME = "http";

   private static final String HTTPS_SCHEME = "https";

   private static final String GOOGLE_PLAY_HOST = "play.google.com";

   private static final String VIDEO_MIME_TYPE = "video/";

   private static final String MARKET_SCHEME = "market";

   private static final String CHROME_INTENT_SCHEMA = "intent";

   private static final String PATH_DIVIDER = "/";

   private static final Pattern PATH_DIVIDER_PATTERN = Pattern.compile(PATH_DIVIDER);

   private static final String PARENT_DIR = "..";

   private static final String CURRENT_DIR = ".";

   public static String normalizeScheme(String uri) {
      if (!TextUtils.isEmpty(uri)) {
         URI parsed = createURI(uri);
         if (parsed != null) {
            String scheme = parsed.getScheme();
            if (TextUtils.isEmpty(scheme)) {
               // if there is no scheme - assume it's http
               uri = HTTP_SCHEME + "://" + uri;
            } else {
               String lowerCaseScheme = scheme.toLowerCase(Locale.getDefault());
               if (!scheme.equals(lowerCaseScheme)) {
                  // keep the rest of the original string untouched
                  int index = uri.indexOf(scheme);
                  // A parsed scheme starts the string, so indexOf finds it at 0; the check only
                  // guards the substring.
                  if (index >= 0) {
                     // guarantee the scheme is lower case
                     uri = lowerCaseScheme + uri.substring(index + scheme.length());
                  }
               }

            }
         }
      }

      return uri;
   }

   /**
    * Returns null instead of throwing on a syntax error, and every caller treats null as "keep the
    * input". Callers check for empty first, since new URI(null) throws NullPointerException.
    */
   private static URI createURI(String uri) {
      URI parsed = null;
      try {
         parsed = new URI(uri);
      } catch (URISyntaxException e) {
         // nothing to be done
      }

      return parsed;
   }

   public static String root(String uri) {
      String result = uri;
      if (!TextUtils.isEmpty(uri)) {
         URI parsedUri = createURI(uri);
         if (parsedUri != null) {
            // prevent multiple "slashes" and so on
            parsedUri = parsedUri.normalize();
            // the URI is not opaque
            if (!parsedUri.isOpaque()) {
               parsedUri = createURI(parsedUri.getScheme(), parsedUri.getAuthority(), PATH_DIVIDER, null, null);
               if (parsedUri != null) {
                  result = parsedUri.toString();
               }
            }
         }
      }
      return result;
   }

   /**
    * Unlike the one-argument form, this constructor quotes characters that are illegal in each
    * component. Returns null when the assembled string still fails to parse.
    */
   private static URI createURI(String scheme, String authority, String path, String query, String fragment) {
      URI createdUri = null;
      try {
         createdUri = new URI(scheme, authority, path, query, fragment);
      } catch (URISyntaxException e) {
         // nothing to be done
      }
      return createdUri;
   }

   public static String currentDir(String uri) {
      String result = uri;
      if (!TextUtils.isEmpty(uri)) {
         URI parsedUri = createURI(uri);
         if (parsedUri != null) {
            // prevent multiple "slashes" and so on
            parsedUri = parsedUri.normalize();
            // the URI is not opaque
            if (!parsedUri.isOpaque()) {
               // resolve `.` path against the URI
               URI resolvedUri = parsedUri.resolve(CURRENT_DIR + PATH_DIVIDER);
               if (resolvedUri != null) {
                  result = resolvedUri.toString();
               }
            }
         }
      }
      return result;
   }

   public static String relativize(String uri, String base) {
      String result = uri;
      if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(base)) {
         // if we cannot relativise - then simply return the input
         URI requestUri = createURI(uri);
         if (requestUri != null) {
            requestUri = requestUri.normalize();
            URI baseUri = createURI(base);
            if (baseUri != null) {
               baseUri = baseUri.normalize();
               // we cannot resolve opaque URIs
               if (!requestUri.isOpaque() && !baseUri.isOpaque()) {
                  // if we have different schemes - it's an external link
                  String requestScheme = requestUri.getScheme();
                  String baseScheme = baseUri.getScheme();
                  // Schemes must be equal, compared case-sensitively. A base without a scheme
                  // matches only a request without one, and authorities follow the same rule
                  // below.
                  if ((baseScheme != null || requestScheme == null) && (baseScheme == null || baseScheme
                     .equals(requestScheme))) {
                     // if we have different authorities - it's an external link
                     String requestAuthority = requestUri.getAuthority();
                     String baseAuthority = baseUri.getAuthority();
                     if ((baseAuthority != null || requestAuthority == null) && (baseAuthority == null
                        || baseAuthority.equals(requestAuthority))) {
                        String requestPath = requestUri.getPath();
                        String basePath = baseUri.getPath();

                        // we proved the base and the request have the same host and scheme
                        // so we can go with the relativisation of paths

                        // split the paths
                        String[] request = PATH_DIVIDER_PATTERN.split(requestPath, -1);
                        String[] baseRequest = PATH_DIVIDER_PATTERN.split(basePath, -1);

                        // find until where the paths are the same
                        int end = request.length;
                        int baseEnd = baseRequest.length;
                        int i;
                        // After the loop, i is the number of leading segments both paths share.
                        for (i = 0; i < baseEnd && i < end; i++) {
                           String iRequest = request[i];
                           String iBaseRequest = baseRequest[i];
                           if (!iRequest.equals(iBaseRequest)) {
                              break;
                           }
                        }
                        String query = requestUri.getQuery();
                        String fragment = requestUri.getFragment();
                        StringBuilder builder = new StringBuilder();
                        String relativeQuery = query;
                        String relativeFragment = fragment;
                        // both have the same path
                        if (i == baseEnd && i == end) {
                           String baseQuery = baseUri.getQuery();
                           String baseFragment = baseUri.getFragment();
                           boolean sameQuery = TextUtils.equals(query, baseQuery);
                           boolean sameFragment = TextUtils.equals(fragment, baseFragment);
                           if (sameQuery && sameFragment) {
                              // the base request is the same as the request
                              relativeQuery = null;
                              relativeFragment = null;
                           } else {
                              if (sameQuery && !TextUtils.isEmpty(fragment)) {
                                 // the fragment alone is enough
                                 relativeQuery = null;
                              }
                              if (TextUtils.isEmpty(relativeQuery) && TextUtils.isEmpty(relativeFragment)) {
                                 builder.append(request[end - 1]);
                                 relativeQuery = query;
                                 relativeFragment = fragment;
                              }
                           }
                        } else {
                           // in the interval [0, i] all the files are in the same directory.
                           // the request can be a directory as well
                           // from the common directory the request has more to go (up until the file in it)
                           end = end - 1;
                           baseEnd = baseEnd - 1;
                           // Write one "../" for each base directory past the common prefix.
                           for (int k = i; k < baseEnd; k++) {
                              builder.append(PARENT_DIR).append(PATH_DIVIDER);
                           }
                           // now - the base is a file
                           for (; i < end; i++) {
                              builder.append(request[i]);
                              builder.append(PATH_DIVIDER);
                           }
                           // When the request path is a prefix of the base, i already equals
                           // request.length and no file name is added.
                           if (i < request.length) {
                              builder.append(request[i]);
                           }
                           if (builder.length() == 0) {
                              // if we are complete overlapped - then provide a relative CURRENT dir
                              builder.append(CURRENT_DIR).append(PATH_DIVIDER);
                           }
                        }
                        // An empty path with no query or fragment yields "", which is what
                        // identical URIs relativize to. If the constructor cannot build the
                        // result, the input uri is returned.
                        URI relativized = createURI(null, null, builder.toString(), relativeQuery, relativeFragment);
                        if (relativized != null) {
                           result = relativized.toString();
                        }
                     }
                  }
               }
            }
         }
      }
      return result;
   }

   /**
    * Checks if given URL is related to Android Market.
    *
    * @param url url, that has to be checked.
    */
   public static boolean isMarketUrl(String url) {
      if (!TextUtils.isEmpty(url)) {
         Uri uri = Uri.parse(url);
         return uri.getScheme() != null && uri.getScheme().equals(MARKET_SCHEME);
      }

      return false;
   }

   /**
    * Checks if given URL is an ordinary URL with HTTP or HTTPS schema.
    *
    * @param url url, that has to be checked.
    */
   public static boolean isHttpSchemeUrl(String url) {
      if (!TextUtils.isEmpty(url)) {
         Uri uri = Uri.parse(url);
         // This check is case-sensitive and needs a scheme, unlike isValidHTTPUrl, which ignores
         // case and accepts a missing scheme.
         return uri.getScheme() != null && (uri.getScheme().equals(HTTP_SCHEME) || uri.getScheme().equals(HTTPS_SCHEME));
      }

      return false;
   }

   /**
    * Checks if given URL is related to Google Play.
    *
    * @param url url, that has to be checked.
    */
   public static boolean isGooglePlayUrl(String url) {
      if (!TextUtils.isEmpty(url)) {
         Uri uri = Uri.parse(url);
         // The host must be exactly play.google.com, so subdomains fail. Any scheme starting with
         // "http" passes, which covers both http and https.
         return uri.getHost() != null && uri.getHost().equals(GOOGLE_PLAY_HOST) && uri.getScheme() != null && uri
            .getScheme().startsWith("http");
      }
      return false;
   }

   /**
    * Checks if the content identified by this url is actually a video.
    *
    * @param url url, that has to be checked.
    */
   public static boolean isVideoUrl(String url) {
      if (!TextUtils.isEmpty(url)) {
         // Only the extension at the end of the URL path is looked at, and nothing is fetched. An
         // unknown or missing extension maps to no MIME type and gives false.
         final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
         final String urlResourceType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

         return urlResourceType != null && urlResourceType.startsWith(VIDEO_MIME_TYPE);
      }
      return false;
   }

   /**
    * Checks if passed URL string is valid HTTP or HTTPS URL.
    * <p/>
    * If passed URL scheme corresponds to HTTP or HTTPS, method returns 'true'.
    * If passed URL doesn't specify scheme explicitly, it is assumed, that valid link is returned.
    * In other cases, method returns 'false'.
    *
    * @param url URL to check
    * @return True if URL is HTTP or HTTPS or has no scheme, false otherwise
    */
   public static boolean isValidHTTPUrl(String url) {
      if (!TextUtils.isEmpty(url)) {
         URI uri = createURI(url);
         // A URL that does not parse gives false.
         return uri != null && (uri.getScheme() == null || HTTP_SCHEME.equalsIgnoreCase(uri.getScheme()) || HTTPS_SCHEME
            .equalsIgnoreCase(uri.getScheme()));
      }

      return false;
   }

   /**
    * Checks if given URL is related to '{@link UriUtils#CHROME_INTENT_SCHEMA}'.
    * Only the schema is checked.
    *
    * @param url url, that has to be checked.
    */
   public static boolean isChromeIntentUrl(String url) {
      if (!TextUtils.isEmpty(url)) {
         Uri uri = Uri.parse(url);
         return uri.getScheme() != null && uri.getScheme().equals(CHROME_INTENT_SCHEMA);
      }

      return false;
   }

   /**
    * Makes absolute URL from relative for the given baseURL.
    *
    * @param urlRelative relative URL address
    * @param urlAbsolute full URL address from which absolute part will be taken
    * @return constructed full absolute URL or relative URL address if conversion is not possible
    */
   public static String getAbsolutePath(String urlRelative, String urlAbsolute) {
      if (!TextUtils.isEmpty(urlRelative)) {
         try {
            URI uri = new URI(urlRelative);
            // An absolute or empty urlRelative, an empty urlAbsolute, or a parse failure leaves
            // urlRelative unchanged.
            if (!uri.isAbsolute() && !TextUtils.isEmpty(urlAbsolute)) {
               URI actualUrlRequest = new URI(urlAbsolute);
               String rootAddress = actualUrlRequest.getScheme() + "://" + actualUrlRequest.getRawAuthority();
               // the relative URL is expected to start with a forward slash
               urlRelative = rootAddress + urlRelative;
            }
         } catch (Exception e) {
            // There is no way we could convert this relative url to absolute in this case.
            // Do nothing
         }

      }
      return urlRelative;
   }
}
