/*
 * Converts between XML text and the app's data objects with the Android XmlPullParser and
 * XmlSerializer, and writes a string to a file. Each parse_ method takes an XML string and a list
 * owned by the caller, walks the event stream once, builds an object when an element of interest
 * opens, fills it from attributes or nested elements, and appends it to the list. Each returns 0
 * on success or -1 on any exception, and leaves anything already appended in the list. The add and
 * diff methods each serialize one object into a fresh in-memory document and return it, or an
 * empty string on failure. All methods are static and share no state.
 */
package com.rensabex;

import android.util.Xml;

import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XmlFactory
{
    /**
     * Overwrites or creates the file at path with the bytes of content; exceptions from opening or
     * writing propagate to the caller.
     */
    public static void save( String path , String content )
    throws Exception
    {
        // Opening with this constructor truncates an existing file, so a failed write below can
        // leave it empty or partly written.
        FileOutputStream fos = new FileOutputStream( path );

        try
        {
            // String.getBytes() with no argument encodes with the platform default charset, not
            // necessarily the UTF-8 declared in the documents built below.
            fos.write( content.getBytes() );
        }
        finally
        {
            // Closing in finally releases the file handle even when write throws; the write
            // exception still reaches the caller.
            fos.close();
        }
    }

    /**parse**/
    public static int parse_webclass( String xml , ArrayList<WebClassData> classList )
    {
        // Collects one WebClassData per WebClass element, at any depth, reading only its name and
        // id attributes. A missing or non-numeric id makes parseInt throw, and the method returns
        // -1 with the classes before it already in the list.
        try
        {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput( new StringReader(xml) );

            // The first next() moves past the start-of-document event, so the loop begins at the
            // first real event.
            int eventType = xmlParser.next();

            while( eventType != XmlPullParser.END_DOCUMENT )
            {
                switch( eventType )
                {
                    case XmlPullParser.START_TAG:
                        String s = xmlParser.getName();

                        if( s.equalsIgnoreCase("WebClass") )
                        {
                            WebClassData webclass = new WebClassData();

                            webclass.mName = xmlParser.getAttributeValue("" , "name");
                            webclass.mID = Integer.parseInt( xmlParser.getAttributeValue("" , "id") );

                            // The class with id 1 gets a fixed display name in place of its name
                            // attribute and is inserted at index 0. Other classes keep document
                            // order after it: ids 3, 1, 2 give [1, 3, 2].
                            if( 1 == webclass.mID )
                            {
                                webclass.mName = "默认分类";
                                classList.add( 0 , webclass );
                            }
                            else
                            {
                                classList.add( webclass );
                            }
                        }

                        break;
                }

                eventType = xmlParser.next();
            }

            return(0);
        }
        catch( Exception e )
        {
            return(-1);
        }
    }

    /**
     * Builds one WebSiteData per WebSite element and adds it to the list only when that element
     * closes, so Filter children read in between land on the same object. Any missing numeric
     * attribute or local attribute throws, and the method returns -1.
     */
    public static int parse_website( String xml , ArrayList<WebSiteData> webList )
    {
        try
        {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput( new StringReader(xml) );

            // Held across loop iterations because the WebSite element opens, its Filter child is
            // read, and the element closes on three separate events.
            WebSiteData data = null;
            int eventType = xmlParser.next();

            while( eventType != XmlPullParser.END_DOCUMENT )
            {
                switch( eventType )
                {
                    case XmlPullParser.START_TAG:
                        String s = xmlParser.getName();

                        if( s.equalsIgnoreCase("WebSite") )
                        {
                            data = new WebSiteData();

                            data.mName = xmlParser.getAttributeValue("" , "name");
                            data.mUrl = xmlParser.getAttributeValue("" , "url");
                            data.mUserName = xmlParser.getAttributeValue("" , "username");
                            data.mPassword = xmlParser.getAttributeValue("" , "password");
                            data.mPath = xmlParser.getAttributeValue("" , "path");
                            data.mCharset = xmlParser.getAttributeValue("" , "charset");
                            // Integer.valueOf throws NumberFormatException on a null or
                            // non-numeric attribute, which ends the whole parse with -1.
                            data.mID = Integer.valueOf( xmlParser.getAttributeValue("" , "id" ) );
                            data.mClass = Integer.valueOf( xmlParser.getAttributeValue("" , "pid" ) );
                            data.mUpload = Integer.valueOf( xmlParser.getAttributeValue("" , "upload") );
                            data.mDownload = Integer.valueOf( xmlParser.getAttributeValue("" , "download") );
                            data.mPolicy = Integer.valueOf( xmlParser.getAttributeValue("" , "policy") );
                            // Only a local value of "true", in any letter case, sets the flag; any
                            // other value clears it, and a missing attribute throws on the null
                            // string.
                            data.mIsLocal = xmlParser.getAttributeValue("" , "local").equalsIgnoreCase("true");
                        }
                        else if( s.equalsIgnoreCase("Filter") )
                        {
                            // Writes into the mFilter object of the current site, so a Filter
                            // element before any WebSite fails on the null data and the method
                            // returns -1. A second Filter inside the same site overwrites the
                            // first.
                            data.mFilter.mType = xmlParser.getAttributeValue("" , "type");
                            data.mFilter.mFile = xmlParser.getAttributeValue("" , "file");
                            data.mFilter.mPath = xmlParser.getAttributeValue("" , "path");
                            data.mFilter.mFileSize = xmlParser.getAttributeValue("" , "size");
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        String s2 = xmlParser.getName();

                        // The same object is added once per closing WebSite, so each site in the
                        // document becomes one list entry.
                        if( s2.equalsIgnoreCase("WebSite") )
                        {
                            webList.add( data );
                        }

                        break;
                }

                eventType = xmlParser.next();
            }

            return(0);
        }
        catch( Exception e )
        {
            return(-1);
        }
    }

    /**
     * Builds one PolicyData per WebPolicy element, with an action child for diff and auto and day0
     * to day6 children for the seven weekly slots. Each policy is added when its WebPolicy element
     * closes. Missing numeric or boolean attributes throw, and the method returns -1 with earlier
     * policies kept.
     */
    public static int parse_webpolicy( String xml , ArrayList<PolicyData> policyList )
    {
        try
        {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput( new StringReader(xml) );
            int eventType = xmlParser.next();
            PolicyData policy = null;

            while( eventType != XmlPullParser.END_DOCUMENT )
            {
                switch( eventType )
                {
                    case XmlPullParser.START_TAG:
                        String s = xmlParser.getName();

                        if( s.equalsIgnoreCase("WebPolicy") )
                        {
                            policy = new PolicyData();
                            // The seven slots are made before any day element is read, so a day
                            // element not present in the document leaves its slot with the
                            // defaults of ExecTimePoint.
                            policy.weeks = new 
                                PolicyData.ExecTimePoint[7];

                            for( int j=0 ; j < 7 ; ++j )
                            {
                                // ExecTimePoint is an inner class, so each slot is created through
                                // the enclosing policy instance.
                                policy.weeks[j] = policy.new ExecTimePoint();
                            }

                            policy.mName = xmlParser.getAttributeValue( "" , "name" );
                            policy.mType = xmlParser.getAttributeValue( "" , "type" );
                            policy.mFile = xmlParser.getAttributeValue( "" , "file" );
                            policy.mPath = xmlParser.getAttributeValue( "" , "path" );
                            policy.mID = Integer.valueOf( xmlParser.getAttributeValue( "" , "id" ) );
                            policy.mMode = Integer.valueOf( xmlParser.getAttributeValue( "" , "mode" ) );
                        }
                        else if( s.equalsIgnoreCase("action") )
                        {
                            policy.mDiff = xmlParser.getAttributeValue( "" , "diff" );
                            // The auto flag is true only for the text "true" in any case; a
                            // missing auto attribute throws on the null string.
                            policy.mAuto = xmlParser.getAttributeValue( "" , "auto" ).equalsIgnoreCase("true");
                        }
                        else if( s.equalsIgnoreCase("day0") )
                        {
                            policy.weeks[0].mEnable = xmlParser.getAttributeValue( "" , "enable" ).equalsIgnoreCase("true");
                            // nextText() returns the element's text and leaves the parser on that
                            // day's closing tag, so the following next() moves past it. It throws
                            // if the day element contains child elements.
                            policy.weeks[0].mExecTimePoint = xmlParser.nextText();
                        }
                        else if( s.equalsIgnoreCase("day1") )
                        {
                            policy.weeks[1].mEnable = xmlParser.getAttributeValue( "" , "enable" ).equalsIgnoreCase("true");
                            policy.weeks[1].mExecTimePoint = xmlParser.nextText();
                        }
                        else if( s.equalsIgnoreCase("day2") )
                        {
                            policy.weeks[2].mEnable = xmlParser.getAttributeValue( "" , "enable" ).equalsIgnoreCase("true");
                            policy.weeks[2].mExecTimePoint = xmlParser.nextText();
                        }
                        else if( s.equalsIgnoreCase("day3") )
                        {
                            policy.weeks[3].mEnable = xmlParser.getAttributeValue( "" , "enable" ).equalsIgnoreCase("true");
                            policy.weeks[3].mExecTimePoint = xmlParser.nextText();
                        }
                        else if( s.equalsIgnoreCase("day4") )
                        {
                            policy.weeks[4].mEnable = xmlParser.getAttributeValue( "" , "enable" ).equalsIgnoreCase("true");
                            policy.weeks[4].mExecTimePoint = xmlParser.nextText();
                        }
                        else if( s.equalsIgnoreCase("day5") )
                        {
                            policy.weeks[5].mEnable = xmlParser.getAttributeValue( "" , "enable" ).equalsIgnoreCase("true");
                            policy.weeks[5].mExecTimePoint = xmlParser.nextText();
                        }
                        else if( s.equalsIgnoreCase("day6") )
                        {
                            policy.weeks[6].mEnable = xmlParser.getAttributeValue( "" , "enable" ).equalsIgnoreCase("true");
                            policy.weeks[6].mExecTimePoint = xmlParser.nextText();
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        String s2 = xmlParser.getName();

                        if( s2.equalsIgnoreCase("WebPolicy") )
                        {
                            // As with classes, the policy with id 1 is renamed to a fixed display
                            // name and put at index 0; the others follow in document order.
                            if( 1 == policy.mID )
                            {
                                policy.mName = "默认策略";
                                policyList.add( 0 , policy );
                            }
                            else
                            {
                                policyList.add( policy );
                            }
                        }

                        break;
                }

                eventType = xmlParser.next();
            }

            return(0);
        }
        catch( Exception e )
        {
            return(-1);
        }
    }

    /**
     * Builds one ScanResult per ScanResult element, sorting its dir and file children into the
     * add, modify and delete queues according to the add, mdf or del section that encloses them.
     * Each result is added to the list when its element closes.
     */
    public static int parse_scanresult( String xml , ArrayList<ScanResult> resultList )
    {
        try
        {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput( new StringReader(xml) );
            int eventType = xmlParser.next();
            ScanResult result = null;
            // Tracks which section is open; it is set on the section's opening tag and reset to 0
            // on its closing tag, so entries after a section closes match no queue.
            int location = 0;

            while( eventType != XmlPullParser.END_DOCUMENT )
            {
                switch( eventType )
                {
                    case XmlPullParser.START_TAG:
                        String s = xmlParser.getName();

                        if( s.equalsIgnoreCase("ScanResult") )
                        {
                            result = new ScanResult();
                            result.mID = Integer.valueOf( xmlParser.getAttributeValue( "" , "id" ) );
                            result.mBegin = xmlParser.getAttributeValue( "" , "begin" );
                            result.mEnd = xmlParser.getAttributeValue( "" , "end" );
                        }
                        else if( s.equalsIgnoreCase("add") )
                        {
                            location = ScanResult.scanAdd;
                        }
                        else if( s.equalsIgnoreCase("mdf") )
                        {
                            location = ScanResult.scanMdf;
                        }
                        else if( s.equalsIgnoreCase("del") )
                        {
                            location = ScanResult.scanDel;
                        }
                        else if( s.equalsIgnoreCase("dir") )
                        {
                            // A dir or file before any ScanResult element fails on the null result
                            // and the method returns -1.
                            ScanResult.DirFile dir = result.new DirFile();

                            dir.mIsDir = true;
                            dir.mName = xmlParser.getAttributeValue( "" , "name" );
                            dir.mResult = xmlParser.getAttributeValue( "" , "result" );

                            // Directories are queued only inside add or del; a dir inside mdf, or
                            // outside any section, is built and then discarded.
                            switch( location )
                            {
                                case ScanResult.scanAdd:
                                    result.addQue.add( dir );
                                    break;
                                case ScanResult.scanDel:
                                    result.delQue.add( dir );
                                    break;
                            }
                        }
                        else if( s.equalsIgnoreCase("file") )
                        {
                            ScanResult.DirFile dir = result.new DirFile();

                            dir.mIsDir = false;
                            dir.mName = xmlParser.getAttributeValue( "" , "name" );
                            dir.mResult = xmlParser.getAttributeValue( "" , "result" );

                            switch( location )
                            {
                                case ScanResult.scanAdd:
                                    result.addQue.add( dir );
                                    break;
                                case ScanResult.scanMdf:
                                    // Only modified files carry the old and new times, the charset
                                    // and the diff text, which nextText() reads from the element
                                    // body and which moves the parser to the file's closing tag.
                                    dir.oldTime = xmlParser.getAttributeValue( "" , "oldtime" );
                                    dir.newTime = xmlParser.getAttributeValue( "" , "newtime" );
                                    dir.mCharset = xmlParser.getAttributeValue( "" , "charset" );
                                    dir.mDiff = xmlParser.nextText();
                                    result.mdfQue.add( dir );
                                    break;
                                case ScanResult.scanDel:
                                    result.delQue.add( dir );
                                    break;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String s2 = xmlParser.getName();

                        if( s2.equalsIgnoreCase("ScanResult") )
                        {
                            resultList.add( result );
                        }
                        else if( s2.equalsIgnoreCase("add") )
                        {
                            location = 0;
                        }
                        else if( s2.equalsIgnoreCase("del") )
                        {
                            location = 0;
                        }
                        else if( s2.equalsIgnoreCase("mdf") )
                        {
                            location = 0;
                        }
                        break;
                }

                eventType = xmlParser.next();
            }

            return(0);
        }
        catch( Exception e )
        {
            return(-1);
        }
    }

    /**
     * Builds one FileItemData per dir or file element and adds it when that element closes.
     * Directories are inserted at index 0 and files appended, so all directories come before all
     * files and directories end up in reverse order: dir A, dir B, file x gives [B, A, x].
     */
    public static int parse_fileitem( String xml , ArrayList<FileItemData> fileList )
    {
        try
        {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput( new StringReader(xml) );
            int eventType = xmlParser.next();
            FileItemData item = null;

            while( eventType != XmlPullParser.END_DOCUMENT )
            {
                switch( eventType )
                {
                    case XmlPullParser.START_TAG:
                        String s = xmlParser.getName();

                        if( s.equalsIgnoreCase("dir") )
                        {
                            item = new FileItemData();

                            item.mIsDir = true;
                            item.mFileName = xmlParser.getAttributeValue( "" , "name" );
                            // Directories carry only a name and time; the size attribute is read
                            // for files alone.
                            item.mFileTime = xmlParser.getAttributeValue( "" , "time" );
                        }
                        else if( s.equalsIgnoreCase("file") )
                        {
                            item = new FileItemData();

                            item.mIsDir = false;
                            item.mFileName = xmlParser.getAttributeValue( "" , "name" );
                            item.mFileTime = xmlParser.getAttributeValue( "" , "time" );
                            item.mFileSize = xmlParser.getAttributeValue( "" , "size" );
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String s2 = xmlParser.getName();

                        if( s2.equalsIgnoreCase("dir") )
                        {
                            fileList.add( 0 , item );
                        }
                        else if( s2.equalsIgnoreCase("file") )
                        {
                            fileList.add( item );
                        }
                        break;
                }

                eventType = xmlParser.next();
            }

            return(0);
        }
        catch( Exception e )
        {
            return(-1);
        }
    }

    /**change**/
    public static String addWebClass( WebClassData data )
    {
        // Serializes one class as a single WebClass element carrying its name and id, the same two
        // attributes that parse_webclass reads.
        StringWriter strWriter = new StringWriter();

        try
        {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput( strWriter );
            // The second argument makes the XML declaration state standalone="yes"; the declared
            // UTF-8 describes the document, and StringWriter holds the characters without encoding
            // them.
            xmlSerializer.startDocument( "UTF-8" , true );
            xmlSerializer.startTag( null , "WebClass" );
            xmlSerializer.attribute( null , "name" , data.mName );
            xmlSerializer.attribute( null , "id" , String.valueOf( data.mID ) );
            xmlSerializer.endTag( null , "WebClass" );
            xmlSerializer.endDocument();
        }
        catch( Exception e )
        {
            // Any serializer exception, such as one raised for a null attribute value, yields an
            // empty string rather than a partial document.
            return("");
        }

        strWriter.flush();
        // StringWriter keeps all output in memory, so the buffer holds the complete document once
        // endDocument has run.
        return( strWriter.getBuffer().toString() );
    }

    /**
     * Serializes one site as a WebSite element with its attributes and one nested Filter element,
     * the shape that parse_website reads back.
     */
    public static String addWebSite( WebSiteData data )
    {
        StringWriter strWriter = new StringWriter();

        try
        {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput( strWriter );
            xmlSerializer.startDocument( "UTF-8" , true );
            xmlSerializer.startTag( null , "WebSite" );
            xmlSerializer.attribute( null , "id" , String.valueOf( data.mID ) );
            xmlSerializer.attribute( null , "pid" , String.valueOf( data.mClass ) );
            xmlSerializer.attribute( null , "name" , data.mName );
            xmlSerializer.attribute( null , "url" , data.mUrl );
            xmlSerializer.attribute( null , "charset" , data.mCharset );
            xmlSerializer.attribute( null , "username" , data.mUserName );
            xmlSerializer.attribute( null , "password" , data.mPassword );
            xmlSerializer.attribute( null , "path" , data.mPath );
            xmlSerializer.attribute( null , "local" , String.valueOf( data.mIsLocal ) );
            xmlSerializer.attribute( null , "upload" , String.valueOf( data.mUpload ) );
            xmlSerializer.attribute( null , "download" , String.valueOf( data.mDownload ) );
            xmlSerializer.attribute( null , "policy" , String.valueOf( data.mPolicy ) );

            // Full-width semicolons in the filter lists are turned into ASCII ';' before writing,
            // so "jpg；png" is stored as "jpg;png". The size value is written unchanged.
            String sType = data.mFilter.mType.replace( '；' , ';' );
            String sFile = data.mFilter.mFile.replace( '；' , ';' );
            String sPath = data.mFilter.mPath.replace( '；' , ';' );

            xmlSerializer.startTag( null , "Filter" );
            xmlSerializer.attribute( null , "type" , sType );
            xmlSerializer.attribute( null , "file" , sFile );
            xmlSerializer.attribute( null , "path" , sPath );
            xmlSerializer.attribute( null , "size" , data.mFilter.mFileSize );
            xmlSerializer.endTag( null , "Filter" );

            xmlSerializer.endTag( null , "WebSite" );
            xmlSerializer.endDocument();
        }
        catch( Exception e )
        {
            return("");
        }

        strWriter.flush();
        return( strWriter.getBuffer().toString() );
    }

    /**
     * Serializes a policy's scalar fields as one element named Policy; the seven weekly slots are
     * not written.
     */
    public static String addWebPolicy( PolicyData data )
    {
        StringWriter strWriter = new StringWriter();

        try
        {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput( strWriter );
            xmlSerializer.startDocument( "UTF-8" , true );
            xmlSerializer.startTag( null , "Policy" );
            xmlSerializer.attribute( null , "id" , String.valueOf( data.mID ) );
            xmlSerializer.attribute( null , "name" , data.mName );
            xmlSerializer.attribute( null , "type" , data.mType );
            xmlSerializer.attribute( null , "file" , data.mFile );
            xmlSerializer.attribute( null , "path" , data.mPath );
            xmlSerializer.attribute( null , "diff" , data.mDiff );
            xmlSerializer.attribute( null , "mode" , String.valueOf( data.mMode ) );
            xmlSerializer.attribute( null , "auto" , String.valueOf( data.mAuto ) );
            xmlSerializer.endTag( null , "Policy" );
            xmlSerializer.endDocument();
        }
        catch( Exception e )
        {
            return("");
        }

        strWriter.flush();
        return( strWriter.getBuffer().toString() );
    }

    /**
     * Writes a ScanResult document holding only an mdf section with at most one file entry: the
     * first modified entry whose name equals the given name, ignoring case. The given charsetName
     * replaces the entry's own charset, and fixit is always "false".
     */
    public static String diffScanResult( ScanResult data , 
                                         String name , 
                                         String charsetName )
    {
        StringWriter strWriter = new StringWriter();

        try
        {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput( strWriter );
            xmlSerializer.startDocument( "UTF-8" , true );
            xmlSerializer.startTag( null , "ScanResult" );
            xmlSerializer.attribute( null , "id" , String.valueOf( data.mID ) );
            xmlSerializer.attribute( null , "fixit" , "false" );
            xmlSerializer.attribute( null , "begin" , data.mBegin );
            xmlSerializer.attribute( null , "end" , data.mEnd );

            xmlSerializer.startTag( null , "mdf" );
            // The loop stops at the first match; with no match the mdf section is written empty,
            // while the ScanResult attributes are still present.
            for( int i=0 ; i < data.mdfQue.size() ; ++i )
            {
                ScanResult.DirFile dir = data.mdfQue.get( i );
                if( dir.mName.equalsIgnoreCase( name ) )
                {
                    xmlSerializer.startTag( null , "file" );
                    xmlSerializer.attribute( null , "name" , dir.mName );
                    xmlSerializer.attribute( null , "result" , dir.mResult );
                    xmlSerializer.attribute( null , "newtime" , dir.newTime );
                    xmlSerializer.attribute( null , "oldtime" , dir.oldTime );
                    xmlSerializer.attribute( null , "charset" , charsetName );
                    xmlSerializer.endTag( null , "file" );

                    break;
                }
            }
            xmlSerializer.endTag( null , "mdf" );

            xmlSerializer.endTag( null , "ScanResult" );
            xmlSerializer.endDocument();
        }
        catch( Exception e )
        {
            return("");
        }

        strWriter.flush();
        return( strWriter.getBuffer().toString() );
    }

    /**
     * Writes a whole ScanResult with its add, mdf and del sections in that order, each present
     * even when its queue is empty. The fixit attribute records the given flag.
     */
    public static String addScanResult( ScanResult data , boolean fixit )
    {
        StringWriter strWriter = new StringWriter();

        try
        {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput( strWriter );
            xmlSerializer.startDocument( "UTF-8" , true );
            xmlSerializer.startTag( null , "ScanResult" );
            xmlSerializer.attribute( null , "id" , String.valueOf( data.mID ) );
            xmlSerializer.attribute( null , "fixit" , String.valueOf( fixit ) );
            xmlSerializer.attribute( null , "begin" , data.mBegin );
            xmlSerializer.attribute( null , "end" , data.mEnd );

            xmlSerializer.startTag( null , "add" );
            for( int i=0 ; i < data.addQue.size() ; ++i )
            {
                ScanResult.DirFile dir = data.addQue.get( i );
                // Add and delete entries are written as dir or file according to mIsDir, matching
                // the element names parse_scanresult sorts on.
                if( dir.mIsDir )
                {
                    xmlSerializer.startTag( null , "dir" );
                    xmlSerializer.attribute( null , "name" , dir.mName );
                    xmlSerializer.attribute( null , "result" , dir.mResult );
                    xmlSerializer.endTag( null , "dir" );
                }
                else
                {
                    xmlSerializer.startTag( null , "file" );
                    xmlSerializer.attribute( null , "name" , dir.mName );
                    xmlSerializer.attribute( null , "result" , dir.mResult );
                    xmlSerializer.endTag( null , "file" );
                }
            }
            xmlSerializer.endTag( null , "add" );

            xmlSerializer.startTag( null , "mdf" );
            for( int i=0 ; i < data.mdfQue.size() ; ++i )
            {
                // Every modified entry is written as a file element with its times and charset,
                // whatever its mIsDir value; its diff text is not written.
                ScanResult.DirFile dir = data.mdfQue.get( i );
                xmlSerializer.startTag( null , "file" );
                xmlSerializer.attribute( null , "name" , dir.mName );
                xmlSerializer.attribute( null , "result" , dir.mResult );
                xmlSerializer.attribute( null , "newtime" , dir.newTime );
                xmlSerializer.attribute( null , "oldtime" , dir.oldTime );
                xmlSerializer.attribute( null , "charset" , dir.mCharset );
                xmlSerializer.endTag( null , "file" );
            }
            xmlSerializer.endTag( null , "mdf" );

            xmlSerializer.startTag( null , "del" );
            for( int i=0 ; i < data.delQue.size() ; ++i )
            {
                ScanResult.DirFile dir = data.delQue.get( i );
                if( dir.mIsDir )
                {
                    xmlSerializer.startTag( null , "dir" );
                    xmlSerializer.attribute( null , "name" , dir.mName );
                    xmlSerializer.attribute( null , "result" , dir.mResult );
                    xmlSerializer.endTag( null , "dir" );
                }
                else
                {
                    xmlSerializer.startTag( null , "file" );
                    xmlSerializer.attribute( null , "name" , dir.mName );
                    xmlSerializer.attribute( null , "result" , dir.mResult );
                    xmlSerializer.endTag( null , "file" );
                }
            }
            xmlSerializer.endTag( null , "del" );

            xmlSerializer.endTag( null , "ScanResult" );
            xmlSerializer.endDocument();
        }
        catch( Exception e )
        {
            return("");
        }

        strWriter.flush();
        return( strWriter.getBuffer().toString() );
    }

    /**
     * Serializes one item as a single dir or file element chosen by mIsDir; only the name is
     * written, not the time or size.
     */
    public static String addFileItem( FileItemData data )
    {
        StringWriter strWriter = new StringWriter();

        try
        {
            String sTag = (data.mIsDir) ? "dir" : "file" ;
            XmlSerializer xmlSerializer = Xml.newSerializer();

            xmlSerializer.setOutput( strWriter ); 
            xmlSerializer.startDocument( "UTF-8" , true );
            xmlSerializer.startTag( null , sTag );
            xmlSerializer.attribute( null , "name" , data.mFileName );
            xmlSerializer.endTag( null , sTag );
            xmlSerializer.endDocument();
        }
        catch( Exception e )
        {
            return("");
        }

        strWriter.flush();
        return( strWriter.getBuffer().toString() );
    }

    /**
     * Serializes a filter as a standalone Filter element with type, file, path and size
     * attributes, the shape parseFilter reads back.
     */
    public static String addFilter( FilterData data )
    {
        StringWriter strWriter = new StringWriter();

        try
        {
            XmlSerializer xmlSerializer = Xml.newSerializer();

            xmlSerializer.setOutput( strWriter );
            xmlSerializer.startDocument( "UTF-8" , true );
            xmlSerializer.startTag( null , "Filter" );

            xmlSerializer.attribute( null , "type" , data.mType );
            xmlSerializer.attribute( null , "file" , data.mFile );
            xmlSerializer.attribute( null , "path" , data.mPath );
            xmlSerializer.attribute( null , "size" , data.mFileSize );

            xmlSerializer.endTag( null , "Filter" );
            xmlSerializer.endDocument();
        }
        catch( Exception e )
        {
            return("");
        }
        strWriter.flush();

        return( strWriter.getBuffer().toString() );
    }

    /**Single**/
    public static FilterData parseFilter( String xml )
    {
        // Reads a document holding a Filter element and returns the filled FilterData as soon as
        // the first closing Filter tag is seen.
        try
        {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput( new StringReader(xml) );
            int eventType = xmlParser.next();
            FilterData data = null ;

            while( eventType != XmlPullParser.END_DOCUMENT )
            {
                switch( eventType )
                {
                    case XmlPullParser.START_TAG:
                        if( xmlParser.getName().equalsIgnoreCase("Filter") )
                        {
                            data = new FilterData();

                            data.mType = xmlParser.getAttributeValue( "" , "type" );
                            data.mFile = xmlParser.getAttributeValue( "" , "file" );
                            data.mPath = xmlParser.getAttributeValue( "" , "path" );
                            data.mFileSize = xmlParser.getAttributeValue( "" , "size" );
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if( xmlParser.getName().equalsIgnoreCase("Filter") )
                        {
                            // Returns the object built from the most recently opened Filter
                            // element; later content in the document is never read.
                            return( data );
                        }
                        break;
                }
                eventType = xmlParser.next();
            }

            // Reached when the document has no closing Filter tag, so the caller gets null, the
            // same result as a parse exception.
            return( null );
        }
        catch( Exception e )
        {
            return( null );
        }
    }
}
