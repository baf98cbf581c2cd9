/*
 * Holds one feed item and turns the raw strings from a feed parser into display values: titles
 * become Spanned HTML with a 75-character short form, links become URL objects, the date is
 * reformatted, and the description is split into a thumbnail URL and body text. setDescription
 * sets thumbUrl as a side effect and clears descriptionHTML, so setDescriptionHTML and any
 * setThumbUrl override must be called after it. copy gives a new Article whose fields point at the
 * same objects.
 */
package com.garrobex.mobile.engadget.data;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.garrobex.mobile.core.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Article
{
    /**
     * Built only in setTitle; getTitle and getTruncTitle call toString on these, so setTitle must
     * run before either getter.
     */
    private Spanned title;
    private Spanned truncTitle;
    private URL link;
    private String description;
    private String descriptionHTML;
    private String enclosure;
    private String date;
    private String author;
    private URL thumbUrl;
    private URL commentsURL;
    private int numComments;

    public String getTitle()
    {
        return title.toString();
    }
    
    public String getTruncTitle()
    {
        return truncTitle.toString();
    }

    public void setTitle( String title )
    {
        // The full title is trimmed before HTML rendering, while the short form below works on the
        // untrimmed input.
        this.title = Html.fromHtml( title.trim() );
        
        // Shortened title, cut at 75 characters with "..." appended
        int trunc = 75;
        String temp = title;
        // Example: a 100-character title keeps characters 0 to 74 and gains "...", giving 78
        // characters; a title of 75 or fewer is used whole. The count includes raw markup
        // characters, since the cut happens before Html.fromHtml.
        if( temp.length() > trunc )
        {
            temp = temp.substring( 0, trunc );
            temp += "...";
        }
        truncTitle = Html.fromHtml( temp );
    }

    public String getEnclosure()
    {
        return enclosure;
    }

    public void setEnclosure( String val )
    {
        enclosure = val;
    }

    public URL getLink()
    {
        return link;
    }
    
    public String getAuthor()
    {    	
        return author;
    }
    
    public void setAuthor( String author )
    {
    	this.author = author.trim();
    }
    

    public void setLink( String link )
    {
        try
        {
            this.link = new URL( link );
        }
        catch( MalformedURLException e )
        {
            // A malformed link is rethrown unchecked, so a bad feed value stops the caller instead
            // of leaving link null; setThumbUrl and setCommentsUrl do the same.
            throw new RuntimeException( e );
        }
    }

    public String getThumbUrl()
    {
        String thumbStr ;
        // An unset thumbnail comes back as an empty string, never null.
        if( thumbUrl == null )
        {
            thumbStr = "";
        }
        else
        {
            thumbStr = thumbUrl.toString();
        }
        return thumbStr ;
    }

    public void setThumbUrl( String url )
    {
        try
        {
            thumbUrl = new URL( url );
        }
        catch( MalformedURLException e )
        {
            throw new RuntimeException( e );
        }
    }

    public int getNumComments()
    {
        return numComments;
    }

    public void setNumComments( String no )
    {
        // Non-numeric input throws NumberFormatException.
        numComments = Integer.parseInt( no );
    }

    public URL getCommentsUrl()
    {
        return commentsURL;
    }

    public void setCommentsUrl( String link )
    {
        try
        {
            commentsURL = new URL( link );
        }
        catch( MalformedURLException e )
        {
            throw new RuntimeException( e );
        }
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        // Cleared on every call, so a value set through setDescriptionHTML before this is lost.
        descriptionHTML = "";
        this.description = description.trim();
        try
        {
            // The first http URL in the trimmed description becomes the thumbnail; when none is
            // found, the empty result fails to parse, the exception is caught, and thumbUrl keeps
            // its previous value.
            thumbUrl =new URL( seperateThumbURL( this.description ) );
        }
        catch( MalformedURLException e )
        {
        	e.printStackTrace();
        }
        this.description = seperateDesc( this.description );

    }
    
    public void setDescriptionHTML( String desc )
    {
        descriptionHTML = desc;
    }
    
    /**
	 * Returns descriptionHTML
	 * 
	 * @return descriptionHTML
	 */
    public String getDescriptionHTML()
    {
        return descriptionHTML;
    }
    
    // Drops everything before the second "<img" tag and the first "</a></div>"
    protected String seperateDesc( String desc )
    {
        // Example: for "<a><img x></a></div><img y>text" the kept text starts at the second
        // "<img", giving "<img y>text", and replaceFirst then finds nothing. With fewer than two
        // "<img" the whole string is kept and only its first "</a></div>" is removed.
        int stIndex = desc.indexOf( "<img" );
        int secondIndex = desc.indexOf( "<img", ( stIndex + 1 ) );

        String tempString = desc;

        if( secondIndex > 0 )
        {
            tempString = desc.substring( secondIndex );
        }
        String finalString = tempString.replaceFirst( "</a></div>", "" );
        return finalString;
        
    }
    
    
    // Returns the first http URL found in the description, or ""
    protected String seperateThumbURL( String desc )
    {
        Pattern pattern = Pattern.compile( "http://[\\d\\.a-zA-Z\\-\\_/?]+" );
        Matcher matcher = pattern.matcher( desc );

        // Start at index of 0
        String thumbURL = "";
        // find(0) resets the matcher and searches from the start; only the first match is used.
        if( matcher.find( 0 ) )
        {
            thumbURL = matcher.group();
        }
        
        return thumbURL;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate( String dateString )
    {
        date = formatDate( dateString );
    }
    
    /**
     * Cuts the date at the first space, parses it as
     * &quot;yyyy-MM-dd'T'hh:mm:ss&quot; and formats it as
     * &quot;MMM dd yyyy 'at' hh:mma&quot;. On parse failure
     * the source date is returned unchanged.
     * 
     * @param srcDate the date as given by the feed
     * @return the formatted date
     * 
     */
    private String formatDate( String srcDate )
    {
        String strDate = srcDate;
        // Keeps the part before the first space. A string with no space is kept whole.
        int spaceIndex = strDate.indexOf( " " );
        if( spaceIndex >= 0 )
        {
            strDate = strDate.substring( 0, spaceIndex );
        }

        try
        {
            SimpleDateFormat sdfSource = new SimpleDateFormat( "yyyy-MM-dd'T'hh:mm:ss" );
            Date date = sdfSource.parse( strDate );
            SimpleDateFormat sdfDestination = new SimpleDateFormat( "MMM dd yyyy 'at' hh:mma" );

            strDate = sdfDestination.format( date );
            // With hh and no AM/PM marker, a source hour of 12 parses as midnight and prints as
            // AM; this swaps the marker. Example: T12:30:00 prints as 12:30AM and becomes 12:30PM.
            if( srcDate.indexOf( "T12:" ) > -1 )
            {
                strDate = strDate.replace( "AM", "PM" );
            }
            // Only a successful parse replaces srcDate, so on failure the whole input, including
            // anything after the space, is returned.
            srcDate = strDate;
        }
        catch( ParseException pe )
        {
            if( pe != null && !StringUtil.isNullOrEmpty( pe.getMessage() ) )
            {
                Log.i( "MM:", pe.getMessage() );
            }
            if( pe != null && !StringUtil.isNullOrEmpty( pe.getLocalizedMessage() ) )
            {
                Log.i( "MM:", pe.getLocalizedMessage() );
            }
            pe.printStackTrace();
        }

        return srcDate;
    }

    
    public Article copy()
    {
        Article copy = new Article();
        // Fields are assigned by reference, so the copy shares its Spanned and URL objects with
        // this Article.
        copy.title = title;
        copy.truncTitle = truncTitle;
        copy.link = link;
        copy.description = description;
        copy.descriptionHTML = descriptionHTML;
        copy.date = date;
        copy.thumbUrl = thumbUrl;
        copy.commentsURL = commentsURL;
        copy.numComments = numComments;
        copy.author = author;
        copy.enclosure = enclosure;
        
        return copy;
    }

	/**
	 * Pattern for RFC 822 style dates with a 24-hour HH field; this one static instance is shared
	 * by every caller.
	 */
	static SimpleDateFormat FORMATTER = 
		    new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z"); 
}
