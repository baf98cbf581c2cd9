package com.yahoo.mobile.client.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.yahoo.mobile.client.share.logging.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A helper class that manipulates Bitmap objects and Bitmap files.
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * Bitmap blurring.
     *
     * @param context the context to use.
     * @param sentBitmap the bitmap to blur
     * @param radius from 0 (0%) - 25 (100%).
     * @return The new blurred version
     */
    @SuppressWarnings("deprecation")
    @NonNull
    @WorkerThread
    public static Bitmap blurBitmap(@NonNull final Context context, @NonNull final Bitmap sentBitmap, @FloatRange(from = 0.0, to = 25.0) final float radius) {
        // A zero radius returns the caller's own bitmap. Any other radius returns a new bitmap, so
        // callers must not rely on getting the same instance back.
        if (radius != 0) {
            Bitmap sourceBitmap = sentBitmap;
            Bitmap updatedBitmap = null;
            // The blur uses a U8_4 element, so any other config is first copied to a mutable
            // ARGB_8888 bitmap. That copy later also receives the blurred pixels.
            if (sentBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                updatedBitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
                sourceBitmap = updatedBitmap;
            }

            final RenderScript rs = RenderScriptUtil.getInstance(context).getRenderScript();

            // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
            final Allocation inputAlloc = Allocation.createFromBitmap(rs, sourceBitmap);
            Allocation outputAlloc = null;
            ScriptIntrinsicBlur blurScript = null;
            try {
                // The output has the same type as the input, meaning the same size and element. That
                // lets it be copied back into a bitmap of the source's size and config.
                outputAlloc = Allocation.createTyped(rs, inputAlloc.getType());

                // Create an Intrinsic Blur Script using the Renderscript
                blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

                // Set the radius of the blur: 0 < radius <= 25
                blurScript.setRadius(Math.min(radius, 25f));

                // Perform the Renderscript
                blurScript.setInput(inputAlloc);
                blurScript.forEach(outputAlloc);

                // Copy the final bitmap created by the out Allocation to the outBitmap
                if (updatedBitmap == null) {
                    // This branch is reached only for ARGB_8888 input. A fresh bitmap is made here, so
                    // sentBitmap itself is never overwritten.
                    updatedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                            sourceBitmap.getHeight(), sourceBitmap.getConfig());
                }
                outputAlloc.copyTo(updatedBitmap);
            } finally {
                // Release the allocations and the script
                inputAlloc.destroy();
                if (outputAlloc != null) {
                    outputAlloc.destroy();
                }
                if (blurScript != null) {
                    blurScript.destroy();
                }
            }

            return updatedBitmap;
        } else {
            return sentBitmap;
        }
    }


    /**
     * Scales a {@link Bitmap} down to a desired output size.
     * Will scale step by step to respect bitmap memory
     * PRECONDITION:
     * 1) desiredWidth > 0
     * 2) desiredHeight > 0
     * POSTCONDITION:
     * Valid return value.
     * @param inputBitmap a valid bitmap
     * @param desiredWidth desired width output
     * @param desiredHeight desired height output
     * @return a down scaled bitmap if the bitmap has higher dimensions that desired dimensions, or
     * the original bitmap if dimensions were already smaller.
     */
    @NonNull
    @WorkerThread
    public static Bitmap scaleBitmap(@NonNull final Bitmap inputBitmap,
                                     @IntRange(from = 1) final int desiredWidth,
                                     @IntRange(from = 1) final int desiredHeight) {
        return scaleBitmap(inputBitmap, null, desiredWidth, desiredHeight, false);
    }

    /**
     * Scales a {@link Bitmap} down to a desired output size.
     * Will scale step by step to respect bitmap memory
     * PRECONDITION:
     * 1) desiredWidth > 0
     * 2) desiredHeight > 0
     * POSTCONDITION:
     * Valid return value.
     * @param currentBitmap a potential cache bitmap
     * @param inputBitmap a valid bitmap
     * @param desiredWidth desired width output
     * @param desiredHeight desired height output
     * @return a down scaled bitmap if the bitmap has higher dimensions that desired dimensions, or
     * the original bitmap if dimensions were already smaller.
     */
    @NonNull
    @WorkerThread
    public static Bitmap scaleBitmap(@Nullable final Bitmap currentBitmap,
                                     @NonNull final Bitmap inputBitmap,
                                     @IntRange(from = 1) final int desiredWidth,
                                     @IntRange(from = 1) final int desiredHeight) {
        return scaleBitmap(inputBitmap, currentBitmap, desiredWidth, desiredHeight, false);
    }


    /**
     * Scales a {@link Bitmap} down to a desired output size.
     * Will scale step by step to respect bitmap memory
     * The current approach is to downscale by "half steps".
     * PRECONDITION:
     * 1) desiredWidth > 0
     * 2) desiredHeight > 0
     * POSTCONDITION:
     * Valid return value.
     * @param inputBitmap a valid bitmap
     * @param desiredWidth desired width output
     * @param desiredHeight desired height output
     * @param maxDimensions merely fit into the dimensions
     * @return a down scaled bitmap if the bitmap has higher dimensions that desired dimensions, or
     * the original bitmap if dimensions were already smaller.
     */
    @NonNull
    @WorkerThread
    public static Bitmap scaleBitmap(@NonNull final Bitmap inputBitmap,
                                     @IntRange(from = 1) int desiredWidth,
                                     @IntRange(from = 1) int desiredHeight,
                                     final boolean maxDimensions) {
        return scaleBitmap(inputBitmap, null, desiredWidth, desiredHeight, maxDimensions);
    }

    /**
     * Scales a {@link Bitmap} down to a desired output size.
     * Will scale step by step to respect bitmap memory
     * The current approach is to downscale by "half steps".
     * PRECONDITION:
     * 1) desiredWidth > 0
     * 2) desiredHeight > 0
     * POSTCONDITION:
     * Valid return value.
     * @param inputBitmap a valid bitmap
     * @param currentBitmap a potential cache bitmap
     * @param desiredWidth desired width output
     * @param desiredHeight desired height output
     * @param maxDimensions merely fit into the dimensions
     * @return a down scaled bitmap if the bitmap has higher dimensions that desired dimensions, or
     * the original bitmap if dimensions were already smaller.
     */
    @NonNull
    @WorkerThread
    public static Bitmap scaleBitmap(@NonNull final Bitmap inputBitmap,
                                     final Bitmap currentBitmap,
                                     @IntRange(from = 1) int desiredWidth,
                                     @IntRange(from = 1) int desiredHeight,
                                     final boolean maxDimensions) {

        Bitmap bitmap;
        // Only an exact size match returns inputBitmap itself. A smaller input still goes through
        // one createScaledBitmap step at factor 1 and comes back enlarged to the desired size.
        if (inputBitmap.getWidth() != desiredWidth || inputBitmap.getHeight() != desiredHeight) {

            if (maxDimensions) {
                final float widthRatio = (float) desiredWidth / inputBitmap.getWidth();
                final float heightRatio = (float) desiredHeight / inputBitmap.getHeight();

                // The larger ratio wins, so the result covers the box rather than fitting inside
                // it. Example: 1000x500 into 200x200 gives ratios 0.2 and 0.4, so desiredWidth
                // becomes 1000 * 0.4 = 400 and the output is 400x200. The int cast truncates.
                if (widthRatio > heightRatio) {
                    desiredHeight = (int) (inputBitmap.getHeight() * widthRatio);
                } else {
                    desiredWidth = (int) (inputBitmap.getWidth() * heightRatio);
                }
            }

            // This runs after the maxDimensions adjustment, so the sample size is based on the
            // final target.
            final int inSampleSize = calculateInSampleSizeForScaling(inputBitmap, desiredWidth, desiredHeight);

            // Example: 1000x800 to 200x160 gives inSampleSize 4, so the steps are 800x640, then
            // 400x320, then 200x160. The counter then drops to 0.5 and the loop ends. The last
            // step always uses factor 1, so the result is exactly desiredWidth x desiredHeight.
            Bitmap currentTempBitmap = inputBitmap;

            // Halve the scale on each step, ending with the exact 1x version
            for (double inSampleSizeCounter = (double) inSampleSize; inSampleSizeCounter >= 1; inSampleSizeCounter /= 2) {
                final int newWidth  = desiredWidth * (int) inSampleSizeCounter;
                final int newHeight = desiredHeight * (int) inSampleSizeCounter;

                // Create a scaled bitmap in memory from the current bitmap
                final Bitmap workingBitmap = Bitmap.createScaledBitmap(currentTempBitmap, newWidth, newHeight, true);

                // This is the end of our memory footprint, delete the current if it is not the input, because the input is still used later.
                // Also, given that we input the desired width and height, the output will be the desired width and height
                if (currentTempBitmap != inputBitmap) {
                    currentTempBitmap.recycle();
                }

                currentTempBitmap = workingBitmap;
            }

            bitmap = currentTempBitmap;
        } else {
            bitmap = inputBitmap;
        }

        return bitmap;
    }

    /**
     * Calculates the inSample size for scaling a bitmap
     * such that the width and height are decreased by powers of 2
     * @param bitmap the bitmap to scale
     * @param reqWidth requested picture width
     * @param reqHeight requested picture height
     * @return a power of 2 downsize.
     */
    private static int calculateInSampleSizeForScaling(final Bitmap bitmap, final int reqWidth, final int reqHeight) {
        final int imageWidth = bitmap.getWidth();
        final int imageHeight = bitmap.getHeight();
        int inSampleSize = 1;

        if (imageWidth > reqWidth || imageHeight > reqHeight) {
            // Example: 1000x800 requested at 200x160 gives halves of 500x400. 500/2 = 250 and
            // 400/2 = 200 still meet the request, but 500/4 = 125 does not, so 4 is returned. The
            // doubling stops only when a quotient drops below the request, so both requested sizes
            // must be at least 1.
            final int halfWidth = imageWidth / 2;
            final int halfHeight = imageHeight / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (!((halfWidth / inSampleSize) < reqWidth || (halfHeight / inSampleSize) < reqHeight)) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Reads a resized, rotated Bitmap from the given file.
     * If a crop was needed, the return value is composed of a subimage of the input.
     *
     * @param pictureMaxSize Target maximum pixel size of one side of the square. Must be greater
     *                       than 0
     * @param centerCrop     If true, the image will be cropped to wrap around the center of the
     *                       photo. If false, it will return a non-square bitmap under the
     *                       requested maximum size
     */
    @Nullable
    @WorkerThread
    public static Bitmap getResizedImageBitmapFromFile(@NonNull final File imageFile,
                                                       @IntRange(from = 0) final int pictureMaxSize,
                                                       final boolean centerCrop) {
        FileInputStream stream;
        try {
            stream = new FileInputStream(imageFile);
        } catch (final FileNotFoundException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "File does not exist, capture failed. Was looking for: " + imageFile,
                        e);
            }
            return null;
        }
        // pictureMaxSize bounds both sides, and 0 or less yields null. EXIF is read by file path,
        // so it works on every API level, unlike the stream variants.
        try {
            return pictureMaxSize <= 0
                    ? null
                    : resizeRotatePicture(stream, extractExif(imageFile), pictureMaxSize, pictureMaxSize, centerCrop);
        } finally {
            try {
                stream.close();
            } catch (final IOException e) {
                if (Log.sLogLevel <= Log.WARN) {
                    Log.w(TAG, "Unable to close image file stream");
                }
            }
        }
    }

    /**
     * Reads a resized, rotated Bitmap from the given stream.
     * If a crop was needed, the return value is composed of a subimage of the input.
     *
     * @param pictureMaxSize Target maximum pixel size of one side of the square. Must be greater
     *                       than 0
     * @param centerCrop     If true, the image will be cropped to wrap around the center of the
     *                       photo. If false, it will return a non-square bitmap under the
     *                       requested maximum size
     */
    @Nullable
    @WorkerThread
    public static Bitmap getResizedImageBitmapFromStream(@NonNull InputStream stream,
                                                         @IntRange(from = 0) final int pictureMaxSize,
                                                         final boolean centerCrop) {
        try {
            // An empty stream returns null before any decode. An IOException from available() is
            // only logged, and the resize still runs.
            if (stream.available() == 0) {
                if (Log.sLogLevel <= Log.DEBUG) {
                    Log.d(TAG, "No bytes available to read on stream");
                }

                return null;
            }
        } catch (final IOException e) {
            Log.e(TAG, "Error reading image stream.", e);
        }

        if (pictureMaxSize <= 0) {
            return null;
        }
        // EXIF (API 24 and up) reads the stream first, so the decode starts again from the mark.
        if (!stream.markSupported()) {
            stream = new BufferedInputStream(stream);
        }
        stream.mark(Integer.MAX_VALUE);
        final ExifInterface exif = extractExif(stream);
        try {
            stream.reset();
        } catch (final IOException e) {
            Log.e(TAG, "Error reading image stream.", e);
            return null;
        }
        return resizeRotatePicture(stream, exif, pictureMaxSize, pictureMaxSize, centerCrop);
    }

    /**
     * Reads a resized, rotated Bitmap from the given byte array.
     * If a crop was needed, the return value is composed of a subimage of the input.
     *
     * @param pictureMaxSize Target maximum pixel size of one side of the square. Must be greater
     *                       than 0
     * @param centerCrop     If true, the image will be cropped to wrap around the center of the
     *                       photo. If false, it will return a non-square bitmap under the
     *                       requested maximum size
     */
    @Nullable
    @WorkerThread
    public static Bitmap getResizedImageBitmapFromByteArray(@NonNull final byte[] byteArray,
                                                            @IntRange(from = 0) final int pictureMaxSize,
                                                            final boolean centerCrop) {
        // Empty input is checked before the size limit, so only that case is logged. Both cases
        // return null.
        if (byteArray.length == 0) {
            if (Log.sLogLevel <= Log.DEBUG) {
                Log.d(TAG, "No bytes available to read image from");
            }
            return null;
        } else if (pictureMaxSize <= 0) {
            return null;
        }

        final InputStream stream = new ByteArrayInputStream(byteArray);
        // EXIF (API 24 and up) is read from a separate stream over the same bytes as the decode.
        return resizeRotatePicture(stream, extractExif(new ByteArrayInputStream(byteArray)), pictureMaxSize, pictureMaxSize, centerCrop);

    }

    /**
     * This method will read the Bitmap from the stream, decoding it with a power of 2 sample size
     * so that it fits the desired dimensions, then rotates it according to the EXIF orientation.
     * <br>
     * *Performance tip* Call this method from a subthread since it makes a call to inputStream
     *
     *
     * @return A bitmap that respects the desired dimensions
     */
    @Nullable
    @WorkerThread
    private static Bitmap resizeRotatePicture(@NonNull final InputStream inputStream,
                                              @Nullable final ExifInterface exifInfo,
                                              @IntRange(from = 0) final int desiredWidth,
                                              @IntRange(from = 0) final int desiredHeight,
                                              final boolean centerCrop) {

        try {

            // Check rotation before parsing the actual bitmap
            int rotateAnimation = 0;

            if (exifInfo != null) {
                final String orientString = exifInfo.getAttribute(ExifInterface.TAG_ORIENTATION);
                try {
                    // getAttribute yields null when the tag is absent, and Integer.parseInt(null)
                    // throws NumberFormatException. A missing tag therefore lands in the warning
                    // below and leaves rotation at 0.
                    final int orientation = Integer.parseInt(orientString);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateAnimation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateAnimation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateAnimation = 270;
                            break;
                        // Normal and mirrored orientations also land here. Only the three pure
                        // rotations are applied, never flips.
                        default:
                            if (Log.sLogLevel <= Log.ERROR) {
                                Log.e(TAG, "Undefined rotation");
                            }
                            break;
                    }
                } catch (final NumberFormatException ex) {
                    if (Log.sLogLevel <= Log.WARN) {
                        Log.w(TAG, "EXIF orientation attribute is not readable");
                    }
                }
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inScaled false, the decoded pixel size is not adjusted for screen density, so
            // only inSampleSize changes it.
            opts.inScaled = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap bitmap;
            // go through till you find the smallest size..
            final InputStream markedStream = inputStream.markSupported()
                    ? inputStream
                    : new BufferedInputStream(inputStream);
            markedStream.mark(Integer.MAX_VALUE);
            final BitmapFactory.Options dimensions = readBitmapDimensions(markedStream);
            markedStream.reset();
            // The stream is reset after the bounds pass, so the pixel decode reads from the start. The
            // decode yields null if available() then reports no bytes. The sample size rounds up
            // to a power of two, so the result can be well below the requested size.
            final int sampleSizeLevel = calculateInSampleSize(dimensions, desiredWidth, desiredHeight);
            bitmap = reduceImageToSampleSizeLevel(markedStream, opts, sampleSizeLevel);

            // Rotate bitmap
            if (rotateAnimation != 0 && bitmap != null) {
                if (Log.sLogLevel <= Log.INFO) {
                    Log.i(TAG, "Will rotate picture by " + rotateAnimation + " degrees");
                }
                final Matrix matrix = new Matrix();
                matrix.postRotate(rotateAnimation);

                //Additional hack to avoid OoMErrors (not sure if it works)
                int counter = 0;
                // At most two attempts are made. After the first OutOfMemoryError, a GC request
                // and a 500 ms sleep precede the retry. After the second, the unrotated bitmap is
                // kept.
                final int allowedRetries = 2;
                while (++counter <= allowedRetries) {
                    try {
                        // Rotating bitmap
                        final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // The source is recycled only after the rotated copy exists. A failed
                        // attempt therefore leaves bitmap usable for the retry or the return.
                        bitmap.recycle();
                        bitmap = rotatedBitmap;
                        break;
                    } catch (OutOfMemoryError e) {
                        if (Log.sLogLevel <= Log.ERROR) {
                            Log.e(TAG, "Failed to rotate bitmap into memory" +
                                    ((counter < allowedRetries) ? " - will retry" : " - returning non-rotated bitmap"));
                        }

                        if (counter < allowedRetries) { //Retry in half a second
                            System.gc();

                            final long delayMillis = 500;
                            try {
                                Thread.sleep(delayMillis);
                            } catch (final InterruptedException ex) {
                                Thread.currentThread().interrupt();
                                if (Log.sLogLevel <= Log.ERROR) {
                                    Log.e(TAG, "Interrupted thread");
                                }
                            }
                        }
                    }
                }
            }

            // Cropping runs after rotation, so the square is taken around the center of the
            // upright image.
            if (centerCrop && bitmap != null) {
                if (bitmap.getWidth() != bitmap.getHeight()) {
                    bitmap = centerCropBitmap(bitmap);
                }
            }
            return bitmap;
        } catch (final IOException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "An error occurred when resizing/rotating the picture", e);
            }
        }
        // This is reached only after an IOException. A decode that yields nothing returns null
        // from inside the try block instead.
        return null;
    }

    /**
     * Extracts the EXIF metadata from a file. Will return null if no metadata is found.
     *
     * @param jpegFile The file containing said information
     */
    @Nullable
    @WorkerThread
    private static ExifInterface extractExif(@NonNull final File jpegFile) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(jpegFile.getAbsolutePath());
        } catch (final IOException ex) {
            if (Log.sLogLevel <= Log.WARN) {
                Log.w(TAG, "Unable to read EXIF information from stream");
            }

        }

        return exifInterface;
    }

    /**
     * Extracts the EXIF metadata from a stream. Will return null if no metadata is found.
     * Only supported by API 24 and up.
     *
     * @param stream The stream to extract EXIF metadata from.
     * @return Extracted EXIF metadata, or <tt>null</tt> if no metadata found or reading is not
     * supported by this version of Android (&lt; API 24)
     */
    @WorkerThread
    @Nullable
    private static ExifInterface extractExif(@NonNull final InputStream stream) {
        // ExifInterface(InputStream) exists only from API 24. Older versions get null and
        // therefore no rotation.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                return new ExifInterface(stream);
            } catch (final IOException ex) {
                if (Log.sLogLevel <= Log.WARN) {
                    Log.w(TAG, "Unable to read EXIF information from stream");
                }
            }
        }

        return null;
    }

    /**
     * This method will take a bitmap and center crop it to be a square
     *
     * @param inputBitmap the original bitmap
     * @return a subimage bitmap that has the same width as height.  Whatever the value is, it is always positive and
     * represents a square
     */
    @NonNull
    @WorkerThread
    private static Bitmap centerCropBitmap(@NonNull final Bitmap inputBitmap) {
        Bitmap bitmap = inputBitmap;
        // In the case of one being larger than the other - mess with small one
        if (bitmap.getHeight() != bitmap.getWidth()) {

            if (bitmap.getWidth() >= bitmap.getHeight()) {
                // Example: a 400x300 image starts at x = 200 - 150 = 50 and keeps 300x300. With an
                // odd difference, e.g. 401x300, integer halves still give x = 50, leaving one
                // extra column on the right. The input is not recycled, and the result is a
                // subimage of it.
                bitmap = Bitmap.createBitmap(
                        bitmap,
                        bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                        0,
                        bitmap.getHeight(),
                        bitmap.getHeight()
                );

            } else {
                bitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                        bitmap.getWidth(),
                        bitmap.getWidth()
                );
            }
        }

        return bitmap;
    }

    /**
     * Calculate an inSampleSize for use in a {@link BitmapFactory.Options} object
     * The inSampleSize will always be power of 2
     * PRECONDITION:
     * 1) maxWidth >= 0
     * 2) maxHeight >= 0
     * POSTCONDITION:
     * Valid return value.
     * @param options options currently configured for bitmap decoding.
     * @param maxWidth The maximum target width. If this value is greater than the width
     * provided in {@code options} then it will be ignored
     * @param maxHeight The maximum target height. If this value is greater than the height
     * provided in {@code options} then it will be ignored.
     * @return A power of two scale to be used with {@link BitmapFactory.Options#inSampleSize}
     * in order to resize an image to fit in the provided maxWidth and maxHeight
     */
    @IntRange(from = 1)
    @WorkerThread
    private static int calculateInSampleSize(@NonNull final BitmapFactory.Options options, @IntRange(from = 0) final int maxWidth, @IntRange(from = 0) final int maxHeight) {
        final int imageWidth = options.outWidth;
        final int imageHeight = options.outHeight;

        // Calculate ratios of height and width to requested height and width
        final double widthRatio = maxWidth > 0
                ? (double) maxWidth / (double) imageWidth
                : 1d;
        final double heightRatio = maxHeight > 0
                ? (double) maxHeight / (double) imageHeight
                : 1d;

        // Scaled ratio
        final double finalSampleSize = Math.min(widthRatio, heightRatio);

        // The realSampleSize represents what is a power of two scale down from the original
        int realSampleSize;
        // A ratio of 1 or more never upscales. If the bounds pass failed, BitmapFactory leaves
        // outWidth and outHeight at -1. The ratio is then negative, the log is NaN and the int
        // cast yields 0, which reduceImageToSampleSizeLevel treats like 1.
        if (finalSampleSize < 1) {
            // log(r)/log(0.5) is the number of halvings needed to reach r, and ceil rounds it up
            // so the image always fits. Example: 4000x3000 into 1000x1000 gives a min ratio of
            // 0.25, so 2 halvings and size 4 (1000x750). A ratio of 0.3 gives 1.74 halvings,
            // rounded up to 2, so also 4.
            realSampleSize = (int) Math.pow(2d, Math.ceil(Math.log(finalSampleSize) / Math.log(0.5d)));
        } else {
            realSampleSize = 1;
        }

        if (Log.sLogLevel <= Log.INFO) {
            Log.i(TAG, "Picture scaled to 1/" + realSampleSize);
        }

        return realSampleSize;
    }

    /**
     * Reads the stream bitmapDimensions with no memory impact
     * @param inputStream an input stream.
     *                     It should have not been consumed by other handles
     * @return Options object that is preconfigured with inJustDecodeBounds = true
     * @throws IOException
     */
    @NonNull
    @WorkerThread
    private static BitmapFactory.Options readBitmapDimensions(@NonNull final InputStream inputStream) throws IOException {
        // We decode one time with in ask for bounds only
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, no pixels are allocated and decodeStream returns null,
        // filling only outWidth and outHeight. It still reads bytes from the stream.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, opts);

        return opts;
    }

    /**
     * Decodes the image from the stream with the given sample size
     * @param inputStream input stream
     * @param inOptions options to decode with.  These are modified by this method
     * @param sampleSizeLevel the sample size to decode with
     * @return the decoded bitmap, or null if nothing could be decoded
     * @throws IOException
     */
    @Nullable
    @WorkerThread
    private static Bitmap reduceImageToSampleSizeLevel(@NonNull final InputStream inputStream,
                                                       @Nullable final BitmapFactory.Options inOptions,
                                                       @IntRange(from = 0) final int sampleSizeLevel) throws IOException {
        Bitmap currentBitmap = null;
        // When nothing is left to read, this returns null without attempting a decode.
        if (inputStream.available() != 0) {
            BitmapFactory.Options options = inOptions;
            if (options == null) {
                options = new BitmapFactory.Options();
            }
            // This is cleared so options reused from a bounds-only pass still decode pixels.
            options.inJustDecodeBounds = false;
            // Values of 0 and 1 leave the options' existing inSampleSize untouched.
            if (sampleSizeLevel > 1) {
                options.inSampleSize = sampleSizeLevel;
            }

            currentBitmap = BitmapFactory.decodeStream(inputStream, null, options);
        }

        return currentBitmap;
    }
}
