/*
 * Parses several kinds of XML into app data with android.sax element trees: article and topic
 * feeds, video lists in three feed formats, podcast items, sponsor status, photo galleries,
 * gallery grids and most-commented stories. Each parse method builds a RootElement tree, attaches
 * listeners that fill one reused holder, and adds a copy or clone of that holder to its result at
 * each item end. It then runs Xml.parse over either the buffered stream from getInputStream or the
 * string from getXmlResponse. Missing input or a parse failure returns null, and most methods also
 * set errCode to Engadget.PARSER_ERR, which getErrorCode reports.
 */
package com.garrobex.mobile.engadget.parser;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.data.Category;
import com.garrobex.mobile.engadget.mostcommented.CommentStoryData;

import java.io.BufferedInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public class EngadgetFeedParser extends BaseFeedParser {

	/**
	 * State shared between the start and text-end listeners in parseGalleryGrid. A start listener
	 * on a str or int element sets one flag from the element's first attribute value, and the
	 * matching text-end listener uses and clears it to pick the map key for the body. Being
	 * fields, they outlive a single call.
	 */
	Boolean isThumb = false, isTitle = false, isId = false, isLength = false;
	/**
	 * Accepted values for parseVideos' type argument; any other value makes it return null before
	 * reading input.
	 */
	public final static int VIDEO_FEED_TYPE_CASTFIRE_RSS = 0;
	public final static int VIDEO_FEED_TYPE_VIDDLER = 1;
	public final static int VIDEO_FEED_TYPE_CASTFIRE_MRSS = 2;
	/**
	 * Element names for the Viddler layout list_result > video_list > video, and the root name
	 * shared by the RSS-based parses.
	 */
	static final String LIST_RESULT = "list_result";
	static final String VIDEO_LIST = "video_list";
	static final String VIDEO = "video";
	static final String RSS = "rss";
	/**
	 * Media RSS namespace; media:group and media:content only match when declared with exactly
	 * this URI.
	 */
	private final static String MEDIA_NAME_SPACE = "http://search.yahoo.com/mrss/";

	/**
	 * Child element names read from each Viddler video element.
	 */
	static final String VIDEO_HTML5_VIDEO_SOURCE = "html5_video_source";
	static final String VIDEO_MADE_PUBLIC_TIME = "made_public_time";
	static final String VIDEO_THUMBNAIL_URL = "thumbnail_url";
	static final String VIDEO_TITLE = "title";

	public EngadgetFeedParser(String feedUrl, Engadget appObj) {
		super(feedUrl, appObj);
	}

	public EngadgetFeedParser(String feedUrl, Engadget appObj, Context context, boolean readOnly) {
		super(feedUrl, appObj, context, readOnly);
	}

	/**
	 * Reads an RSS channel into Article objects, one per item, from title, link, description,
	 * dc:date, numcomments, comments, dc:creator and the enclosure url attribute. BackgroundCall
	 * true parses the getInputStream bytes as UTF-8; false parses the getXmlResponse string, and a
	 * null or empty string returns null. Since failures return null rather than an empty list,
	 * callers must test for null.
	 */
	@Override
	public List<Article> parseArticles(boolean BackgroundCall) {

		// One Article is filled by the child handlers and copied at each item end. Its enclosure and
		// comment count are cleared at each item start, so an item without them has none.
		final Article currentArticle = new Article();
		RootElement root = new RootElement("rss");
		final List<Article> list = new ArrayList<Article>();
		Element channel = root.getChild("channel");
		Element item = channel.getChild("item");
		item.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// Fields other than the comment count and enclosure are not reset, so an item
				// lacking, say, a description keeps the previous item's text.
				currentArticle.setNumComments("0");
				currentArticle.setEnclosure(null);
			}
		});
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				// A copy is added because the holder itself is overwritten by the next item.
				list.add(currentArticle.copy());
			}
		});

		item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentArticle.setTitle(body);
			}
		});

		item.getChild("link").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentArticle.setLink(body);
			}
		});

		item.getChild("description").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentArticle.setDescription(body);
			}
		});

		// Matched only in the Dublin Core namespace, so an unprefixed date or creator element is
		// not read.
		item.getChild("http://purl.org/dc/elements/1.1/", "date").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentArticle.setDate(body);
			}
		});

		item.getChild("numcomments").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentArticle.setNumComments(body);
			}
		});

		item.getChild("comments").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentArticle.setCommentsUrl(body);
			}
		});

		item.getChild("http://purl.org/dc/elements/1.1/", "creator").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentArticle.setAuthor(body);
			}
		});

		// Read from the url attribute at element start; an enclosure without that attribute sets
		// null.
		item.getChild("enclosure").setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				currentArticle.setEnclosure(attributes.getValue("url"));
			}
		});
		try {

			// Here the caller's flag chooses the source, whereas the other parse methods test
			// mContext instead.
			if (BackgroundCall) {
				BufferedInputStream dataInput = getInputStream();
				if (dataInput != null) {
					Xml.parse(dataInput, Xml.Encoding.UTF_8, root.getContentHandler());
				} else {
					return null;
				}
			} else {
				String xmlString = this.getXmlResponse();
				if(!StringUtil.isNullOrEmpty(xmlString)){
					Xml.parse(xmlString, root.getContentHandler());
				}else{
					return null;
				}
			}

		} catch (AssertionError e) {
			if ((e != null) && (!StringUtil.isNullOrEmpty(e.getMessage()))) {
				Log.e("enagdget parse error AssertionError", e.getMessage());
			}
			this.errCode = Engadget.PARSER_ERR;
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			if ((e != null) && (!StringUtil.isNullOrEmpty(e.getMessage()))) {
				Log.e("engadget parse error", e.getMessage());
			}
			else {
				Log.e("Engadget", "engadget parse error");
			}
			this.errCode = Engadget.PARSER_ERR;
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * Builds one Category per RSS item from its title and link. The holder is never reset, so an
	 * item missing one of them repeats the previous item's value. With mContext null the stream is
	 * parsed; otherwise a null string returns null, while an empty string still goes to Xml.parse.
	 */
	@Override
	public List<Category> parseTopics() {

		final Category currentTopic = new Category();
		RootElement root = new RootElement("rss");
		final List<Category> list = new ArrayList<Category>();
		Element channel = root.getChild("channel");
		Element item = channel.getChild("item");
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				list.add(currentTopic.copy());
			}
		});

		item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentTopic.setTitle(body);
			}
		});

		item.getChild("link").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentTopic.setLink(body);
			}
		});

		try {

			// Source selection: no context means the raw stream from getInputStream, otherwise the
			// string from getXmlResponse.
			if (mContext == null) {

				BufferedInputStream dataInput = getInputStream();
				if (dataInput != null) {
					Xml.parse(dataInput, Xml.Encoding.UTF_8, root.getContentHandler());
				} else {
					return null;
				}
			} else {
				String xmlString = this.getXmlResponse();
				if (xmlString != null) {
					Xml.parse(xmlString, root.getContentHandler());
				} else {
					return null;
				}
			}

		} catch (AssertionError e) {
			if ((e != null) && (!StringUtil.isNullOrEmpty(e.getMessage()))) {
				Log.e("enagdget parse error AssertionError", e.getMessage());
			}
			this.errCode = Engadget.PARSER_ERR;
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			if ((e != null) && (!StringUtil.isNullOrEmpty(e.getMessage()))) {
				Log.e("engadget parse error", e.getMessage());
			}
			this.errCode = Engadget.PARSER_ERR;
			e.printStackTrace();
			return null;
		}
		return list;
	}

	@Override
	public List<HashMap<String, String>> parseVideos(int type) {
		final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// currentVideo is reused, shallow-cloned at each item end and never cleared (apart from the
		// MRSS video keys at each media:group start), so a key missing from one item keeps the
		// value from the item before it.
		final HashMap<String, String> currentVideo = new HashMap<String, String>();
		RootElement root;
		Element item;
		switch (type) {
		// This case has no break, so both Castfire types build the same tree and the type checks
		// below add their own listeners.
		case VIDEO_FEED_TYPE_CASTFIRE_RSS:
			// Castfire feeds
		case VIDEO_FEED_TYPE_CASTFIRE_MRSS:
			// Castfire feeds
			root = new RootElement(RSS);
			item = root.getChild("channel").getChild("item");

			item.setEndElementListener(new EndElementListener() {
				public void end() {
					// A shallow clone is enough because the values are immutable Strings.
					list.add((HashMap<String, String>) currentVideo.clone());
				}
			});

			item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currentVideo.put("title", body);
				}
			});

			item.getChild("pubDate").setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currentVideo.put("date", body);
				}
			});
			if (type == VIDEO_FEED_TYPE_CASTFIRE_RSS) {
				item.getChild("description").setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						String thumbURL = seperateVideoThumb(body);
						currentVideo.put("thumbURL", thumbURL);
					}
				});

				item.getChild("enclosure").setStartElementListener(new StartElementListener() {
					public void start(Attributes attributes) {
						String attr = attributes.getValue("url");
						String Url = "";
						// The url defaults to "", so an enclosure without one replaces the
						// previous item's videoURL with an empty string rather than keeping it.
						if (attr != null) {
							Url = (attr != null) ? (attr) : "";
						}
						currentVideo.put("videoURL", Url);
					}
				});
			} else if (type == VIDEO_FEED_TYPE_CASTFIRE_MRSS) {
				Element mediaGroup = item.getChild(MEDIA_NAME_SPACE, "group");
				mediaGroup.setStartElementListener(new StartElementListener() {
					public void start(Attributes attributes) {
						// Cleared per group so one item's mp4 choice never leaks into the next;
						// thumbURL is not cleared here.
						currentVideo.remove("videoURL");
						currentVideo.remove("secondaryVideoURL");
					}
				});
				mediaGroup.setEndElementListener(new EndElementListener() {
					public void end() {
						// fall back to the ".default.mp4" url when no ".1600.mp4"
						// url was found
						if (currentVideo.get("videoURL") == null && currentVideo.get("secondaryVideoURL") != null) {
							currentVideo.put("videoURL", currentVideo.get("secondaryVideoURL"));
						}
					}
				});
				if (mediaGroup != null) {
					mediaGroup.getChild(MEDIA_NAME_SPACE, "content").setStartElementListener(new StartElementListener() {
						public void start(Attributes attributes) {

							// Entries are sorted by MIME type and url suffix. An image/ type sets
							// the thumbnail, a video/mp4 url containing .1600.mp4 sets videoURL,
							// and one containing .default.mp4 sets secondaryVideoURL. Anything
							// else is ignored. When several entries match, the last one of each
							// kind wins.
							String typeAttr = attributes.getValue("type");
							String urlAttr = attributes.getValue("url");
							if (typeAttr != null) {
								if (typeAttr.indexOf("image/") != -1) {

									currentVideo.put("thumbURL", urlAttr);
								} else if ((typeAttr.indexOf("video/mp4") != -1) && (urlAttr != null) && (urlAttr.indexOf(".1600.mp4") != -1)) {
									// With a.default.mp4 then a.1600.mp4 in one group, videoURL
									// becomes a.1600.mp4 and secondaryVideoURL stays in the map as
									// a.default.mp4.
									currentVideo.put("videoURL", urlAttr);
								} else if ((typeAttr.indexOf("video/mp4") != -1) && (urlAttr != null) && (urlAttr.indexOf(".default.mp4") != -1)) {
									currentVideo.put("secondaryVideoURL", urlAttr);
								}
							}
						}
					});
				}
			}
			break;
		case VIDEO_FEED_TYPE_VIDDLER:
			// Viddler feeds
			root = new RootElement(LIST_RESULT);
			item = root.getChild(VIDEO_LIST).getChild(VIDEO);

			item.setEndElementListener(new EndElementListener() {
				public void end() {
					list.add((HashMap<String, String>) currentVideo.clone());
				}
			});

			item.getChild(VIDEO_TITLE).setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currentVideo.put("title", body);
				}
			});

			item.getChild(VIDEO_THUMBNAIL_URL).setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currentVideo.put("thumbURL", body);
				}
			});

			item.getChild(VIDEO_HTML5_VIDEO_SOURCE).setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currentVideo.put("videoURL", body);
				}
			});
			// made_public_time is Unix seconds; multiplying by 1000 gives the milliseconds Date
			// expects, formatted in the device's default locale and time zone. For example, a body
			// of 0 formats as Thu, 01 Jan 1970, 00:00:00 in UTC. A non-numeric body throws
			// NumberFormatException during the parse and ends in the generic catch.
			item.getChild(VIDEO_MADE_PUBLIC_TIME).setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					if (body != null) {
						SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy, HH:mm:ss z");
						currentVideo.put("date", sdf.format(new java.util.Date(Long.parseLong(body) * 1000)));
					}
				}
			});
			break;
		default:
			// Returns before any input is read, and errCode is left unchanged.
			return null;
		}
		try {

			if (mContext == null) {
				BufferedInputStream dataInput = getInputStream();
				if (dataInput != null) {
					Xml.parse(dataInput, Xml.Encoding.UTF_8, root.getContentHandler());
				} else {
					return null;
				}
			} else {
				String xmlString = this.getXmlResponse();
				if (xmlString != null) {
					Xml.parse(xmlString, root.getContentHandler());
				} else {
					return null;
				}
			}

		} catch (AssertionError e) {
			if ((e != null) && (!StringUtil.isNullOrEmpty(e.getMessage()))) {
				Log.e("enagdget parse error AssertionError", e.getMessage());
			}
			this.errCode = Engadget.PARSER_ERR;
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			if ((e != null) && (!StringUtil.isNullOrEmpty(e.getMessage()))) {
				Log.e("engadget parse error", e.getMessage());
			}
			this.errCode = Engadget.PARSER_ERR;
			e.printStackTrace();
			return null;
		}
		return list;
	}

	protected String seperateVideoThumb(String desc) {
		// take the first image url from the description and ask for its 75x75 variant
		Pattern p = Pattern.compile("(http|ftp|gopher)[^ \n\r]+(jpg|gif|png)");
		Matcher m = p.matcher(desc);
		String thumbURL = "";
		// find(0) resets the matcher and searches from the start of the text.
		if (m.find(0) == true) {
			thumbURL = m.group();
		}
		return thumbURL.replace(".jpg", "_75x75.jpg");
	}

	@Override
	public List<HashMap<String, String>> parsePodcast() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		final HashMap<String, String> map = new HashMap<String, String>();
		RootElement root = new RootElement(RSS);
		Element item = root.getChild("channel").getChild("item");

		item.setEndElementListener(new EndElementListener() {
			public void end() {
				list.add((HashMap<String, String>) map.clone());
			}
		});

		item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				String seperatedTitle[] = new String[2];
				seperatedTitle[0] = "";
				seperatedTitle[1] = "";
				if (body.contains(" - ")) {
					seperatedTitle = body.split(" - ");
				} else {
					seperatedTitle[0] = body;
				}
				map.put("title", seperatedTitle[0]);
				map.put("audioURL", "");
			}
		});

		item.getChild("pubDate").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// Reformatted through formatDate; text that does not parse is stored as is.
				map.put("date", formatDate(body));
			}
		});

		item.getChild("enclosure").setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				String attr = attributes.getValue("url");
				String Url = "";
				if (attr != null) {
					Url = (attr != null) ? (attr) : "";
				}
				map.put("audioURL", Url);
			}
		});

		try {
			if (mContext == null) {
				BufferedInputStream dataInput = getInputStream();
				if (dataInput != null) {
					Xml.parse(dataInput, Xml.Encoding.UTF_8, root.getContentHandler());
				} else {
					return null;
				}
			} else {
				String xmlString = this.getXmlResponse();
				if (xmlString != null) {
					Xml.parse(xmlString, root.getContentHandler());
				} else {
					return null;
				}
			}

		} catch (AssertionError e) {
			if ((e != null) && (!StringUtil.isNullOrEmpty(e.getMessage()))) {
				Log.e("enagdget parse error AssertionError", e.getMessage());
			}
			this.errCode = Engadget.PARSER_ERR;
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			if ((e != null) && (!StringUtil.isNullOrEmpty(e.getMessage()))) {
				Log.e("engadget parse error", e.getMessage());
			}
			this.errCode = Engadget.PARSER_ERR;
			e.printStackTrace();
			return null;
		}
		return list;
	}

	@Override
	public List<HashMap<String, String>> parseAppInfo() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		final HashMap<String, String> map = new HashMap<String, String>();
		RootElement root = new RootElement("app");
		Element item = root.getChild("sponsor");
		
		
		    
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				list.add((HashMap<String, String>) map.clone());
			}
		});

		item.getChild("status").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				map.put("status", body);
			}
		});
		
		
		try {

			if (mContext == null) {
		
				BufferedInputStream dataInput = getInputStream();
				if (dataInput != null) {
					Xml.parse(dataInput, Xml.Encoding.UTF_8, root.getContentHandler());
				} else {
					return null;
				}
			} else {
				
				String xmlString = this.getXmlResponse();
				if (xmlString != null) {
					Xml.parse(xmlString, root.getContentHandler());
				} else {
					return null;
				}
			}
			

		} catch (AssertionError e) {
			if ((e != null) && (!StringUtil.isNullOrEmpty(e.getMessage()))) {
				Log.e("enagdget parse error AssertionError", e.getMessage());
			}
			this.errCode = Engadget.PARSER_ERR;
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			if ((e != null) && (!StringUtil.isNullOrEmpty(e.getMessage()))) {
				Log.e("engadget parse error", e.getMessage());
			}
			this.errCode = Engadget.PARSER_ERR;
			e.printStackTrace();
			return null;
		}
	
		return list;
	}
	@Override
	public HashMap<String, Object> parseGalleryGrid() {

		HashMap<String, Object> object = new HashMap<String, Object>();
		final ArrayList<HashMap<String, String>> images = new ArrayList<HashMap<String, String>>();
		final HashMap<String, String> image = new HashMap<String, String>();
		object.put("images", images);

		RootElement root = new RootElement("rss");
		final HashMap<String, Object> map1 = object;

		Element channel = root.getChild("response");
		Element result = channel.getChild("result");
		Element item = result.getChild("doc");

		channel.getChild("result").setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// Only the first attribute of result is inspected, so numfound is found only when
				// it comes first.
				if (attributes.getLocalName(0).equalsIgnoreCase("numfound")) {
					map1.put("elements", attributes.getValue(0));
				}

			}
		});

		result.setEndElementListener(new EndElementListener() {
			public void end() {

			}
		});
		item.setEndElementListener(new EndElementListener() {
			public void end() {

				// The image holder is never cleared, so a doc lacking a field repeats the previous
				// doc's value.
				images.add((HashMap<String, String>) image.clone());
			}
		});

		// The str start and text-end listeners pair up through the isThumb and isTitle fields; a
		// str with any other first attribute value sets no flag and its text is dropped.
		item.getChild("str").setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if (attributes.getValue(0).equalsIgnoreCase("sample_thumb_url")) {
					isThumb = true;
				} else if (attributes.getValue(0).equalsIgnoreCase("title")) {
					isTitle = true;
				}
			}
		});

		item.getChild("int").setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if (attributes.getValue(0).equalsIgnoreCase("gallery_id_pgc")) {
					isId = true;
				} else if (attributes.getValue(0).equalsIgnoreCase("length")) {
					isLength = true;
				}
			}
		});

		item.getChild("str").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				String thumburl = "";
				if (isThumb == true) {
					thumburl = body;
					image.put("thumb", thumburl);
					isThumb = false;
				} else if (isTitle == true) {
					image.put("title", body);
					isTitle = false;
				}

			}
		});

		item.getChild("int").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {

				if (isId == true) {
					image.put("galleryid", body);
					isId = false;
				} else if (isLength == true) {
					image.put("length", body);
					isLength = false;
				}
			}
		});

		try {

			if (mContext == null) {
				BufferedInputStream dataInput = getInputStream();
				if (dataInput != null) {
					Xml.parse(dataInput, Xml.Encoding.UTF_8, root.getContentHandler());
				} else {
					return null;
				}
			} else {
				String xmlString = this.getXmlResponse();
				if (!StringUtil.isNullOrEmpty(xmlString)) {
					Xml.parse(xmlString, root.getContentHandler());
				} else {
					return null;
				}
			}

		} catch (AssertionError e) {
			if ((e != null) && (!StringUtil.isNullOrEmpty(e.getMessage()))) {
				Log.e("enagdget parse error AssertionError", e.getMessage());
			}
			this.errCode = Engadget.PARSER_ERR;
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			if ((e != null) && (!StringUtil.isNullOrEmpty(e.getMessage()))) {
				Log.e("engadget parse error", e.getMessage());
			}
			this.errCode = Engadget.PARSER_ERR;
			e.printStackTrace();
			return null;
		}
		return object;
	}

	@Override
	public HashMap<String, Object> parseGallery() {
		HashMap<String, Object> object = new HashMap<String, Object>();
		final ArrayList<HashMap<String, String>> images = new ArrayList<HashMap<String, String>>();
		final HashMap<String, String> image = new HashMap<String, String>();
		object.put("images", images);

		RootElement root = new RootElement("gallery");
		final HashMap<String, Object> map1 = object;
		Element item = root.getChild("images").getChild("image");

		root.getChild("dims_url").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				map1.put("dims", body);

			}
		});
		
		root.getChild("gallery_page_url").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				map1.put("gallery_page_url", body);

			}
		});

		root.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				map1.put("title", body);

			}
		});

		item.getChild("imageurl").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				image.put("imageurl", body);
			}
		});

		item.getChild("thumbnail_imageurl").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				image.put("thumbnailurl", body);

			}
		});

		item.getChild("image_width").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				image.put("width", body);
			}
		});

		item.getChild("image_height").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				image.put("height", body);

			}
		});
		
		item.getChild("caption").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				image.put("caption", body);

			}
		});
		
		item.getChild("credit").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				image.put("credit", body);

			}
		});

		item.setEndElementListener(new EndElementListener() {
			public void end() {

				// The image holder is reused and never cleared, so missing fields carry over from
				// the previous image.
				images.add((HashMap<String, String>) image.clone());
			}
		});

		try {

			String xmlString = this.getXmlResponse();
			if (xmlString != null) {
				Xml.parse(xmlString, root.getContentHandler());
			} else {
				return null;
			}
			 
		} catch (AssertionError e) {
			if ((e != null) && (!StringUtil.isNullOrEmpty(e.getMessage()))) {
				Log.e("enagdget parse error AssertionError", e.getMessage());
			}
			this.errCode = Engadget.PARSER_ERR;
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			if ((e != null) && (!StringUtil.isNullOrEmpty(e.getMessage()))) {
				Log.e("engadget parse error", e.getMessage());
			}
			this.errCode = Engadget.PARSER_ERR;
			e.printStackTrace();
			return null;
		}
		return object;
	}

	/**
	 * Reads data > unit entries into CommentStoryData, parsing date and comments as ints. A
	 * non-numeric value throws from inside the parse and returns null. Unlike the feed parsers
	 * this only catches Exception and leaves errCode unchanged; an empty or null response string
	 * also returns null.
	 */
	public List<CommentStoryData> parseMostCommented() {

		final CommentStoryData data = new CommentStoryData();
		RootElement root = new RootElement("data");
		final List<CommentStoryData> list = new ArrayList<CommentStoryData>();
		Element item = root.getChild("unit");
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				list.add(data.copy());
			}
		});

		item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				data.setTitle(body);
			}
		});
		item.getChild("url").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				data.setUrl(body);
			}
		});
		item.getChild("date").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				data.setDate(Integer.parseInt(body));
			}
		});
		item.getChild("comments").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				data.setComments(Integer.parseInt(body));
			}
		});

		try {
			String xmlString = this.getXmlResponse();
			if(!StringUtil.isNullOrEmpty(xmlString)){
				Xml.parse(xmlString, root.getContentHandler());
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return list;
	
	}

	/**
	 * Parses an RSS article feed like parseArticles, but stamps every item with the comment url
	 * and count taken from info. These are applied at each item end, so all returned articles
	 * share the same values. Nothing is reset at item start, so an item without an enclosure keeps
	 * the previous one's.
	 */
	public List<Article> parseMostCommentedRest(final CommentStoryData info) {

		final Article currentArticle = new Article();
		RootElement root = new RootElement("rss");
		final List<Article> list = new ArrayList<Article>();
		Element channel = root.getChild("channel");
		Element item = channel.getChild("item");
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				// Converts the story url with baseToCommentUrl; a null url from info would fail
				// here and end the parse through the catch.
				currentArticle.setCommentsUrl(baseToCommentUrl(info.getUrl()));
				currentArticle.setNumComments(String.valueOf(info.getComments()));
				list.add(currentArticle.copy());
			}
		});

		item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentArticle.setTitle(body);
			}
		});

		item.getChild("link").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentArticle.setLink(body);
			}
		});

		item.getChild("description").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentArticle.setDescription(body);
			}
		});

		item.getChild("http://purl.org/dc/elements/1.1/", "date").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentArticle.setDate(body);
			}
		});

		item.getChild("http://purl.org/dc/elements/1.1/", "creator").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentArticle.setAuthor(body);
			}
		});

		item.getChild("enclosure").setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				currentArticle.setEnclosure(attributes.getValue("url"));
			}
		});

		try {

			String xmlString = this.getXmlResponse();
			if(!StringUtil.isNullOrEmpty(xmlString))
				Xml.parse(xmlString, root.getContentHandler());
			else 
				return null;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return list;
	}

	private String baseToCommentUrl(String url) {
		return url.replace(".com/", ".com/mobile-comments/");
	}

	/**
	 * Reports the code left by the last failing parse; nothing here resets it after a later
	 * success.
	 */
	@Override
	public int getErrorCode() {
		return this.errCode;
	}

	/** Reformats a feed date for display; returns the input unchanged if it can't be parsed. */
	private String formatDate(String srcDate) {

		// The source is parsed as an RFC 822 style date, for example a value ending 14:30:00 GMT.
		// It is rewritten as month, day, year, "at" and a 12-hour clock with an AM/PM marker,
		// giving one ending at 02:30 PM when the default zone is GMT. Both formats use the default
		// locale and time zone.
		String strDate = srcDate;
		try {

			SimpleDateFormat sdfSource = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");

			// parse the string into Date object
			java.util.Date date = sdfSource.parse(strDate);

			SimpleDateFormat sdfDestination = new SimpleDateFormat("MMM dd yyyy 'at' hh:mm aa");

			// format the date into another format
			strDate = sdfDestination.format(date);

			// When the source text contains "T12:", every AM in the formatted result is changed to
			// PM.
			if (srcDate.indexOf("T12:") > -1) {
				strDate = strDate.replace("AM", "PM");
			}
			// Only reached after a successful parse, so on ParseException the original text is
			// returned untouched.
			srcDate = strDate;

		} catch (ParseException pe) {
			if ((pe != null) && (!StringUtil.isNullOrEmpty(pe.getMessage()))) {
				Log.i("MM:", pe.getMessage());
			}

			if ((pe != null) && (!StringUtil.isNullOrEmpty(pe.getLocalizedMessage()))) {
				Log.i("MM:", pe.getLocalizedMessage());
			}
			pe.printStackTrace();
		}

		return srcDate;
	}

}
