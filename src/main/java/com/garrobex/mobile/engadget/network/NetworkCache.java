/*
 * Loads network images into views and saves or shares downloaded images, all through the static
 * Volley loader that AOLImageLoader owns, so AOLImageLoader.init must have run first. A
 * NetworkImageView gets a size-specific URL from DimsHelper once layout has given it a size. A
 * plain ImageView is matched to its response through its tag, so a reused view ignores stale
 * results. The two download methods write the bitmap into an Images folder on external storage.
 * They then tell the media scanner about the new file, and the share variant also opens a chooser.
 */
package com.garrobex.mobile.engadget.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.NetworkImageView;
import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.utils.DimsHelper;
import com.garrobex.mobile.engadget.utils.UtilityMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class NetworkCache
{
	private static final String TAG = "Engadget - NetworkCache";

	/**
	 * Lazily created by getInstance. The class has no instance fields, so any instance behaves the
	 * same.
	 */
	protected static NetworkCache instance;


	public static NetworkCache getInstance()
	{
		if (instance == null)
		{
			instance = new NetworkCache();
		}

		return instance;
	}


	/**
	 * Both getters delegate to AOLImageLoader and throw IllegalStateException if its init has not
	 * run.
	 */
	public RequestQueue getRequestQueue()
	{
		return AOLImageLoader.getRequestQueue();
	}


	public static ImageLoader getImageLoader()
	{
		return AOLImageLoader.getImageLoader();
	}


	/**
	 * A view that is not laid out yet reports a width or height of 0, which would give DimsHelper
	 * no size. The global layout listener defers the request until layout and removes itself so it
	 * fires once; before API 16 the removal method had another name, hence the version check.
	 */
	public static void loadVolleyImage(final Context context, final NetworkImageView imgView, final String imgUrl)
	{
		if (imgView.getWidth() <= 0 || imgView.getHeight() <= 0) // wait for layout so the view has a size
		{
			ViewTreeObserver vto = imgView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener()
			{
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout()
				{
					setImageUrl(imgView, imgUrl, context);
					ViewTreeObserver obs = imgView.getViewTreeObserver();
					if (Build.VERSION.SDK_INT >= 16)
						obs.removeOnGlobalLayoutListener(this);
					else
						obs.removeGlobalOnLayoutListener(this);
				}
			});
		}
		else
		{
			setImageUrl(imgView, imgUrl, context);
		}
	}


	private static void setImageUrl(NetworkImageView imgView, String imgUrl, Context context)
	{
		// The view's current pixel size is the bound passed to DimsHelper, which is why
		// loadVolleyImage waits for layout first.
		int maxWidth = imgView.getWidth();
		int maxHeight = imgView.getHeight();

		if (!StringUtil.isNullOrEmpty(imgUrl)) // Proceed if imgUrl not null or empty
		{
			String dimsURL = DimsHelper.buildDimsUrlThumbnail(imgUrl, maxWidth, maxHeight, 0x7fffffff);
			imgView.setImageUrl(dimsURL, getImageLoader()); // Leave it to library
		}
		else
		// Use default thumbnail if imgUrl null or empty
		{
			// A null or empty URL shows the loading placeholder and issues no request.
			Drawable defaultThumbnail = context.getResources().getDrawable(R.drawable.egdt_loading_img); // Load default thumbnail
			imgView.setImageDrawable(defaultThumbnail);
		}
	}


	public void requestVolleyImage(String imgUrl, ImageContainer imgContainer, final ImageView imgView)
	{
		// Cancel any in-flight request for a reused view so a stale image is not shown on it.
		if (imgContainer != null)
			imgContainer.cancelRequest();

		if (imgUrl != null && !imgUrl.isEmpty() && imgView != null)
		{
			// Spaces are percent-encoded, so "a b.jpg" becomes "a%20b.jpg". The encoded string is
			// both the request URL and the view's tag, so the equality check in onResponse
			// compares like with like.
			imgUrl = imgUrl.replace(" ", "%20");
			imgView.setTag(imgUrl);

			getImageLoader().get(imgUrl, new ImageListener()
			{
				public void onErrorResponse(VolleyError error)
				{
					Logger.e(TAG, error.getMessage());
					imgView.setImageResource(R.drawable.egdt_loading_img);
					imgView.postInvalidate();
				}


				// Volley's ImageLoader may first call this with isImmediate true and a null bitmap
				// when the image is not cached. That is why a null bitmap shows the loading
				// placeholder rather than being treated as an error.
				public void onResponse(ImageContainer response, boolean isImmediate)
				{
					if (response.getRequestUrl().equals(imgView.getTag().toString())) // ignore responses for a URL the view no longer shows
					{
						Bitmap bitmap = response.getBitmap();
						if (bitmap != null)
						{
							// DENSITY_DEFAULT is 160 dpi, so the bitmap is drawn scaled by the
							// screen density relative to that baseline.
							bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
							imgView.setImageBitmap(bitmap);
						}
						else
						{
							imgView.setImageResource(R.drawable.egdt_loading_img);
						}
						imgView.postInvalidate();
					}
				}
			});
		}
	}


	/**
	 * Static variant for callers that supply their own listener. It applies the same space
	 * encoding and silently does nothing for a null or empty URL.
	 */
	public static void requestVolleyImage(String imgUrl, ImageListener imgListener)
	{
		if (imgUrl != null && !imgUrl.isEmpty())
		{
			imgUrl = imgUrl.replace(" ", "%20");

			getImageLoader().get(imgUrl, imgListener);
		}
	}


	/**
	 * Returns true as soon as the request is queued. The file is written later in the listener,
	 * and the outcome is reported only by toast; loader errors are ignored.
	 */
	public boolean downloadAndSaveImage(final Context ctx, final String downloadUrl)
	{
		String path = Environment.getExternalStorageDirectory().toString();
		if (path == null)
			return false; // can't download image if no SDCARD.

		String filename = null;
		if (downloadUrl != null)
		{
			filename = new File(Uri.parse(downloadUrl).getPath()).getName();
		}

		final String finalFileName = filename;
		getImageLoader().get(downloadUrl, new ImageListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
			}


			@Override
			public void onResponse(ImageContainer response, boolean isImmediate)
			{
				Bitmap bitmap = response.getBitmap();
				if (bitmap == null)
					return; // image not loaded yet; wait for the next response
				try
				{
					// Images go into an Images subfolder under external storage, which is created
					// on first use.
					String relativePath = path + "/Engadget/Images/";

					File engadgetDirectory = new File(relativePath);
					if (!engadgetDirectory.exists())
					{
						engadgetDirectory.mkdirs();
					}

					File file = new File(relativePath, finalFileName); // the File to save to
					if (!file.exists()) // Don't re-save if already exist
					{
						OutputStream fOut = new FileOutputStream(file);

						// The encoding follows the file extension: JPEG at quality 75, else PNG,
						// which is lossless and ignores the quality value.
						if (finalFileName.endsWith(".jpg") || finalFileName.endsWith(".jpeg"))
						{
							bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
						}
						else
						{
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						}

						Uri uri = Uri.fromFile(file);
						// The media scanner broadcast makes the new file visible to gallery apps.
						ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
						Toast.makeText(ctx, "Image is saved!", Toast.LENGTH_SHORT).show();

						fOut.flush();
						fOut.close();
					}
					else
					{
						Toast.makeText(ctx, "The image filename is already exist!", Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					// Any I/O or encoding failure is printed and swallowed, so the caller is never
					// told.
					e.printStackTrace();
				}
			}
		});

		return true;
	}



	/**
	 * Follows the same save steps as downloadAndSaveImage, but an existing file is reused instead
	 * of reported. The image is then offered through a share chooser together with the title and
	 * link.
	 */
	public boolean downloadAndShareImage(final Context ctx, final String downloadUrl, final String title, final String link)
	{
		String path = Environment.getExternalStorageDirectory().toString();
		if (path == null)
			return false; // can't download image if no SDCARD.

		String filename = null;
		if (downloadUrl != null)
		{
			filename = new File(Uri.parse(downloadUrl).getPath()).getName();
		}

		final String finalFileName = filename;
		getImageLoader().get(downloadUrl, new ImageListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
			}


			@Override
			public void onResponse(ImageContainer response, boolean isImmediate)
			{
				Bitmap bitmap = response.getBitmap();
				if (bitmap == null)
					return; // image not loaded yet; wait for the next response
				try
				{
					Uri uri = null;
					String relativePath = path + "/Engadget/Images/";
					File engadgetDirectory = new File(relativePath);
					if (!engadgetDirectory.exists())
					{
						engadgetDirectory.mkdirs();
					}

					File file = new File(relativePath, finalFileName); // the File to save to
					if (!file.exists()) // Don't re-save if already exist
					{
						try
						{
							OutputStream fOut = new FileOutputStream(file);

							if (finalFileName.endsWith(".jpg") || finalFileName.endsWith(".jpeg"))
							{
								bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
							}
							else
							{
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
							}

							// uri is assigned only after the bitmap has been compressed to the
							// file. If the stream or compression throws first, uri stays null and
							// the chooser below is skipped.
							uri = Uri.fromFile(file);
							ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

							fOut.flush();
							fOut.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					// File exists
					{
						uri = Uri.fromFile(file);
					}

					// The text share intent from UtilityMethods is widened to an image type, and
					// the file is attached as EXTRA_STREAM.
					Intent shareIntent = UtilityMethods.getShareTextIntent(ctx, title, link);
					shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

					if (uri != null)
					{
						ctx.startActivity(Intent.createChooser(shareIntent, "Share"));
						// The metric event is recorded only when the chooser was actually started.
						MetricHelper.trackEvent("EVENT: SharesAGallery", downloadUrl);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		return true;
	}


}
