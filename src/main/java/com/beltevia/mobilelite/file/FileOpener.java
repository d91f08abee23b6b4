/*
 * Opens, shares, deletes and queues transfers of files given as Uris, through one lazily created
 * instance that every caller shares. openFile records the calling activity, the uri and the mode,
 * then takes one of three paths. It calls launchUri at once, launches a cached local copy, or
 * shows a cancelable progress dialog while a new thread runs downloadTask. launchUri turns the
 * mode into an Intent: for opening it maps the file extension to a MIME type and sends
 * ACTION_VIEW, and it builds send or in-app share intents for the other modes. addPendingItem
 * appends a TransferJob to pendingItems, posts message 100 to mainHandler and starts the loader
 * thread when none is marked running, and registered listeners hear about jobs through
 * notifyJobUpdated and notifyJobsUpdated. Most fields are package-private, so the handler,
 * runnable and listener objects built here with this instance can read and change the same state.
 */
package com.beltevia.mobilelite.file;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.sns.FacebookActivity;
import com.beltevia.mobilelite.sns.TwitterActivity;
import com.beltevia.mobilelite.storage.FileType;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.view.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This class allows cancel-able opening of files.
 */
public final class FileOpener {
    OnUriPickedListener callback;
    FinishedCallback listener;
    boolean tempReady;
    boolean opening;
    ProgressDialog progressDialog;
    DoneCallback observer;
    /**
     * Public and overwritten by both openFile and showActionDialog. launchUri uses it as the
     * context for every intent it starts and for the error toast, so intents always go through
     * whichever activity called in most recently, not the one that began an earlier operation.
     */
    public Activity activity;

    /**
     * Holds one of the ShareType constants and is set only by openFile. launchUri compares it
     * against OPEN, EMAIL, FACEBOOK and TWITTER to pick the kind of intent. Any other value leaves
     * the intent null, so nothing is started.
     */
    private int openMode;
    /**
     * The uri from the latest openFile call. The progress message is built from it, while
     * launchUri uses its own parameter of the same name, which may instead be a local cached copy.
     */
    Uri uri;
    /**
     * openFile resets this to false just before each download thread starts. A cancel left over
     * from an earlier download therefore never applies to a new one.
     */
    boolean cancelled;

    Uri pendingUri;

    boolean busy = false;

    boolean paused = false;

    /**
     * Created on the first getInstance call and then returned to every caller. All the non-static
     * fields below are therefore shared by every activity that opens, shares or queues files.
     */
    private static FileOpener instance;

    /**
     * A single HTTP client that lives as long as the instance. The constructor sets its connect
     * and read timeouts once, so every request made through it gets the same limits.
     */
    DefaultHttpClient httpClient = new DefaultHttpClient();

    /**
     * addPendingItem sends this handler an empty message with what = 100 after each job is queued,
     * outside the lock on pendingItems.
     */
    Handler mainHandler = new OperationHandler(this);

    Runnable updateTask = new ProgressRunnable(this);

    public TransferJob currentItem;

    /**
     * Run on a new thread only by addPendingItem, and only when loaderRunning is false at that
     * moment. One Runnable object serves every loader thread that is started.
     */
    private Runnable loaderTask = new FileTransferWorker(this);

    /**
     * Static, so it belongs to the class rather than the instance. addPendingItem reads it and
     * sets it to true inside the pendingItems lock. Two threads adding jobs at the same moment
     * therefore cannot both find it false and both start a loader.
     */
    public static boolean loaderRunning = false;

    /**
     * Guarded by its own monitor in addListener, removeListener and both notify methods. Insertion
     * order is kept, and that is the order in which callbacks fire.
     */
    List<FileActionListener> listeners = new ArrayList<FileActionListener>();

    Handler progressHandler = new FileOperationHandler(this);

    /**
     * openFile starts a fresh thread that runs this same object each time no cached copy of the
     * requested file exists.
     */
    private Runnable downloadTask = new FileDownloader(this);

    /**
     * Static flag that addPendingItem sets to true before the job is even added to the list.
     */
    public static boolean hasPendingItems = false;

    /**
     * The queue of transfer jobs. Items are appended under this list's own lock. getPendingItems
     * hands out this very list rather than a copy, so code that iterates it from another thread
     * should hold the same lock.
     */
    List<TransferJob> pendingItems = new ArrayList<TransferJob>(); 

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private FileOpener()
    {
        // The flag is static and would otherwise keep any earlier value. Resetting it here means
        // the first addPendingItem call on the new instance starts a loader thread.
        loaderRunning = false;
        final HttpParams params = this.httpClient.getParams();
        // With these parameters a connection attempt gives up after 5000 ms, and an open
        // connection that receives no data for 10000 ms fails with a socket timeout. Both values
        // are in milliseconds.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 10000);
    }

    /**
     * Lazy creation with no lock: the null check and the assignment are not atomic. Only the first
     * call constructs the object and configures the HTTP client; every later call returns the
     * stored reference unchanged.
     */
    public static FileOpener getInstance()
    {
        if (instance == null)
        {
            instance = new FileOpener();
        }
        return instance;
    }

    /**
     * Blocks the calling thread for the given number of milliseconds. If interrupted it prints the
     * stack trace and returns early instead of throwing. Thread.sleep clears the interrupt status
     * when it throws, so the caller cannot see afterwards that an interrupt happened.
     */
    static void sleep(long millis)
    {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes one job to every registered listener, in the order they were added, on whatever
     * thread calls this method. A slow listener delays all later ones and keeps the lock held.
     */
    void notifyJobUpdated(TransferJob job)
    {
        // Callbacks run while the listeners lock is held. A listener that calls addListener or
        // removeListener from inside onFileSelected on the same thread re-enters the lock and
        // changes the list mid-iteration. The for-each loop would then throw
        // ConcurrentModificationException.
        synchronized (this.listeners)
        {
            for (FileActionListener actionListener : this.listeners) {
                actionListener.onFileSelected(job);
            }
        }
    }

    /**
     * Asks every listener to refresh its whole view of the jobs rather than a single job. It runs
     * on the calling thread in registration order, like notifyJobUpdated.
     */
    void notifyJobsUpdated()
    {
        // The same locking rule as notifyJobUpdated applies: listeners must not add or remove
        // listeners from inside onRefresh.
        synchronized (this.listeners)
        {
            for (FileActionListener actionListener : this.listeners) {
                actionListener.onRefresh();
            }
        }
    }

    /**
     * Builds and starts the intent that matches openMode for the given uri, which may differ from
     * the uri field. openFile passes either the original uri or a file uri pointing at a cached
     * copy. For opening, the MIME type comes from the extension of that uri's path, so a cached
     * copy must keep the original extension to get the same type.
     */
    void launchUri(Uri uri)
    {
        Intent intent = null;

        if (this.openMode == ShareType.OPEN)
        {
        	StorageManager.getFileTypeFromUri(uri);
            // The extension is lower-cased here, and the comparisons below ignore case anyway. For
            // a path such as /docs/Report.PDF this yields pdf, which the chain maps to
            // application/pdf.
            String extension = StorageManager.getExtension(uri.getPath()).toLowerCase();
            String type = "";
            // The chain is checked top to bottom and the first equal extension wins. Several
            // extensions share one type: docx maps to application/msword, and xlsx and pptx map to
            // the older Excel and PowerPoint types. An extension that matches no entry, for
            // example abc, falls through to the final else and becomes application/octet-stream,
            // which leaves the choice of app to the system.
            if (extension.equalsIgnoreCase("123")) type = "application/vnd.lotus-1-2-3";
            else if (extension.equalsIgnoreCase("3gp")) type = "video/3gpp";
            else if (extension.equalsIgnoreCase("aab")) type = "application/x-authoware-bin";
            else if (extension.equalsIgnoreCase("aam")) type = "application/x-authoware-map";
            else if (extension.equalsIgnoreCase("aas")) type = "application/x-authoware-seg";
            else if (extension.equalsIgnoreCase("ai")) type = "application/postscript";
            else if (extension.equalsIgnoreCase("aif")) type = "audio/x-aiff";
            else if (extension.equalsIgnoreCase("aifc")) type = "audio/x-aiff";
            else if (extension.equalsIgnoreCase("aiff")) type = "audio/x-aiff";
            else if (extension.equalsIgnoreCase("als")) type = "audio/X-Alpha5";
            else if (extension.equalsIgnoreCase("amc")) type = "application/x-mpeg";
            else if (extension.equalsIgnoreCase("ani")) type = "application/octet-stream";
            else if (extension.equalsIgnoreCase("asc")) type = "text/plain";
            else if (extension.equalsIgnoreCase("asd")) type = "application/astound";
            else if (extension.equalsIgnoreCase("asf")) type = "video/x-ms-asf";
            else if (extension.equalsIgnoreCase("asn")) type = "application/astound";
            else if (extension.equalsIgnoreCase("asp")) type = "application/x-asap";
            else if (extension.equalsIgnoreCase("asx")) type = "video/x-ms-asf";
            else if (extension.equalsIgnoreCase("au")) type = "audio/basic";
            else if (extension.equalsIgnoreCase("avb")) type = "application/octet-stream";
            else if (extension.equalsIgnoreCase("avi")) type = "video/x-msvideo";
            else if (extension.equalsIgnoreCase("mkv")) type = "video/mkv";
            else if (extension.equalsIgnoreCase("m4v")) type = "video/mp4";
            else if (extension.equalsIgnoreCase("flv")) type = "video/flv";
            else if (extension.equalsIgnoreCase("awb")) type = "audio/amr-wb";
            else if (extension.equalsIgnoreCase("bcpio")) type = "application/x-bcpio";
            else if (extension.equalsIgnoreCase("bin")) type = "application/octet-stream";
            else if (extension.equalsIgnoreCase("apk")) type = "application/vnd.android.package-archive";
            else if (extension.equalsIgnoreCase("bld")) type = "application/bld";
            else if (extension.equalsIgnoreCase("bld2")) type = "application/bld2";
            else if (extension.equalsIgnoreCase("bmp")) type = "application/x-MS-bmp";
            else if (extension.equalsIgnoreCase("bpk")) type = "application/octet-stream";
            else if (extension.equalsIgnoreCase("bz2")) type = "application/x-bzip2";
            else if (extension.equalsIgnoreCase("cal")) type = "image/x-cals";
            else if (extension.equalsIgnoreCase("ccn")) type = "application/x-cnc";
            else if (extension.equalsIgnoreCase("cco")) type = "application/x-cocoa";
            else if (extension.equalsIgnoreCase("cdf")) type = "application/x-netcdf";
            else if (extension.equalsIgnoreCase("cgi")) type = "magnus-internal/cgi";
            else if (extension.equalsIgnoreCase("chat")) type = "application/x-chat";
            else if (extension.equalsIgnoreCase("class")) type = "application/octet-stream";
            else if (extension.equalsIgnoreCase("clp")) type = "application/x-msclip";
            else if (extension.equalsIgnoreCase("cmx")) type = "application/x-cmx";
            else if (extension.equalsIgnoreCase("co")) type = "application/x-cult3d-object";
            else if (extension.equalsIgnoreCase("cod")) type = "image/cis-cod";
            else if (extension.equalsIgnoreCase("cpio")) type = "application/x-cpio";
            else if (extension.equalsIgnoreCase("cpt")) type = "application/mac-compactpro";
            else if (extension.equalsIgnoreCase("crd")) type = "application/x-mscardfile";
            else if (extension.equalsIgnoreCase("csh")) type = "application/x-csh";
            else if (extension.equalsIgnoreCase("csm")) type = "chemical/x-csml";
            else if (extension.equalsIgnoreCase("csml")) type = "chemical/x-csml";
            else if (extension.equalsIgnoreCase("css")) type = "text/css";
            else if (extension.equalsIgnoreCase("cur")) type = "application/octet-stream";
            else if (extension.equalsIgnoreCase("dcm")) type = "x-lml/x-evm";
            else if (extension.equalsIgnoreCase("dcr")) type = "application/x-director";
            else if (extension.equalsIgnoreCase("dcx")) type = "image/x-dcx";
            else if (extension.equalsIgnoreCase("dhtml")) type = "text/html";
            else if (extension.equalsIgnoreCase("dir")) type = "application/x-director";
            else if (extension.equalsIgnoreCase("dll")) type = "application/octet-stream";
            else if (extension.equalsIgnoreCase("dmg")) type = "application/octet-stream";
            else if (extension.equalsIgnoreCase("dms")) type = "application/octet-stream";
            else if (extension.equalsIgnoreCase("doc")) type = "application/msword";
            else if (extension.equalsIgnoreCase("docx")) type = "application/msword";
            else if (extension.equalsIgnoreCase("dot")) type = "application/x-dot";
            else if (extension.equalsIgnoreCase("dvi")) type = "application/x-dvi";
            else if (extension.equalsIgnoreCase("dwf")) type = "drawing/x-dwf";
            else if (extension.equalsIgnoreCase("dwg")) type = "application/x-autocad";
            else if (extension.equalsIgnoreCase("dxf")) type = "application/x-autocad";
            else if (extension.equalsIgnoreCase("dxr")) type = "application/x-director";
            else if (extension.equalsIgnoreCase("ebk")) type = "application/x-expandedbook";
            else if (extension.equalsIgnoreCase("emb")) type = "chemical/x-embl-dl-nucleotide";
            else if (extension.equalsIgnoreCase("embl")) type = "chemical/x-embl-dl-nucleotide";
            else if (extension.equalsIgnoreCase("eps")) type = "application/postscript";
            else if (extension.equalsIgnoreCase("eri")) type = "image/x-eri";
            else if (extension.equalsIgnoreCase("es")) type = "audio/echospeech";
            else if (extension.equalsIgnoreCase("esl")) type = "audio/echospeech";
            else if (extension.equalsIgnoreCase("etc")) type = "application/x-earthtime";
            else if (extension.equalsIgnoreCase("etx")) type = "text/x-setext";
            else if (extension.equalsIgnoreCase("evm")) type = "x-lml/x-evm";
            else if (extension.equalsIgnoreCase("evy")) type = "application/x-envoy";
            else if (extension.equalsIgnoreCase("exe")) type = "application/octet-stream";
            else if (extension.equalsIgnoreCase("fh4")) type = "image/x-freehand";
            else if (extension.equalsIgnoreCase("fh5")) type = "image/x-freehand";
            else if (extension.equalsIgnoreCase("fhc")) type = "image/x-freehand";
            else if (extension.equalsIgnoreCase("fif")) type = "image/fif";
            else if (extension.equalsIgnoreCase("fm")) type = "application/x-maker";
            else if (extension.equalsIgnoreCase("fpx")) type = "image/x-fpx";
            else if (extension.equalsIgnoreCase("fvi")) type = "video/isivideo";
            else if (extension.equalsIgnoreCase("gau")) type = "chemical/x-gaussian-input";
            else if (extension.equalsIgnoreCase("gca")) type = "application/x-gca-compressed";
            else if (extension.equalsIgnoreCase("gdb")) type = "x-lml/x-gdb";
            else if (extension.equalsIgnoreCase("gif")) type = "image/gif";
            else if (extension.equalsIgnoreCase("gps")) type = "application/x-gps";
            else if (extension.equalsIgnoreCase("gtar")) type = "application/x-gtar";
            else if (extension.equalsIgnoreCase("gz")) type = "application/x-gzip";
            else if (extension.equalsIgnoreCase("hdf")) type = "application/x-hdf";
            else if (extension.equalsIgnoreCase("hdm")) type = "text/x-hdml";
            else if (extension.equalsIgnoreCase("hdml")) type = "text/x-hdml";
            else if (extension.equalsIgnoreCase("hlp")) type = "application/winhlp";
            else if (extension.equalsIgnoreCase("hqx")) type = "application/mac-binhex40";
            else if (extension.equalsIgnoreCase("htm")) type = "text/html";
            else if (extension.equalsIgnoreCase("html")) type = "text/html";
            else if (extension.equalsIgnoreCase("hts")) type = "text/html";
            else if (extension.equalsIgnoreCase("ice")) type = "x-conference/x-cooltalk";
            else if (extension.equalsIgnoreCase("ico")) type = "application/octet-stream";
            else if (extension.equalsIgnoreCase("ief")) type = "image/ief";
            else if (extension.equalsIgnoreCase("ifm")) type = "image/gif";
            else if (extension.equalsIgnoreCase("ifs")) type = "image/ifs";
            else if (extension.equalsIgnoreCase("imy")) type = "audio/melody";
            else if (extension.equalsIgnoreCase("ins")) type = "application/x-NET-Install";
            else if (extension.equalsIgnoreCase("ips")) type = "application/x-ipscript";
            else if (extension.equalsIgnoreCase("ipx")) type = "application/x-ipix";
            else if (extension.equalsIgnoreCase("it")) type = "audio/x-mod";
            else if (extension.equalsIgnoreCase("itz")) type = "audio/x-mod";
            else if (extension.equalsIgnoreCase("ivr")) type = "i-world/i-vrml";
            else if (extension.equalsIgnoreCase("j2k")) type = "image/j2k";
            else if (extension.equalsIgnoreCase("jad")) type = "text/vnd.sun.j2me.app-descriptor";
            else if (extension.equalsIgnoreCase("jam")) type = "application/x-jam";
            else if (extension.equalsIgnoreCase("jar")) type = "application/java-archive";
            else if (extension.equalsIgnoreCase("jnlp")) type = "application/x-java-jnlp-file";
            else if (extension.equalsIgnoreCase("jpe")) type = "image/jpeg";
            else if (extension.equalsIgnoreCase("jpeg")) type = "image/jpeg";
            else if (extension.equalsIgnoreCase("jpg")) type = "image/jpeg";
            else if (extension.equalsIgnoreCase("jpz")) type = "image/jpeg";
            else if (extension.equalsIgnoreCase("js")) type = "application/x-javascript";
            else if (extension.equalsIgnoreCase("jwc")) type = "application/jwc";
            else if (extension.equalsIgnoreCase("kjx")) type = "application/x-kjx";
            else if (extension.equalsIgnoreCase("lak")) type = "x-lml/x-lak";
            else if (extension.equalsIgnoreCase("latex")) type = "application/x-latex";
            else if (extension.equalsIgnoreCase("lcc")) type = "application/fastman";
            else if (extension.equalsIgnoreCase("lcl")) type = "application/x-digitalloca";
            else if (extension.equalsIgnoreCase("lcr")) type = "application/x-digitalloca";
            else if (extension.equalsIgnoreCase("lgh")) type = "application/lgh";
            else if (extension.equalsIgnoreCase("lha")) type = "application/octet-stream";
            else if (extension.equalsIgnoreCase("lml")) type = "x-lml/x-lml";
            else if (extension.equalsIgnoreCase("lmlpack")) type = "x-lml/x-lmlpack";
            else if (extension.equalsIgnoreCase("lsf")) type = "video/x-ms-asf";
            else if (extension.equalsIgnoreCase("lsx")) type = "video/x-ms-asf";
            else if (extension.equalsIgnoreCase("lzh")) type = "application/x-lzh";
            else if (extension.equalsIgnoreCase("m13")) type = "application/x-msmediaview";
            else if (extension.equalsIgnoreCase("m14")) type = "application/x-msmediaview";
            else if (extension.equalsIgnoreCase("m15")) type = "audio/x-mod";
            else if (extension.equalsIgnoreCase("m3u")) type = "audio/x-mpegurl";
            else if (extension.equalsIgnoreCase("m3url")) type = "audio/x-mpegurl";
            else if (extension.equalsIgnoreCase("ma1")) type = "audio/ma1";
            else if (extension.equalsIgnoreCase("ma2")) type = "audio/ma2";
            else if (extension.equalsIgnoreCase("ma3")) type = "audio/ma3";
            else if (extension.equalsIgnoreCase("ma5")) type = "audio/ma5";
            else if (extension.equalsIgnoreCase("man")) type = "application/x-troff-man";
            else if (extension.equalsIgnoreCase("map")) type = "magnus-internal/imagemap";
            else if (extension.equalsIgnoreCase("mbd")) type = "application/mbedlet";
            else if (extension.equalsIgnoreCase("mct")) type = "application/x-mascot";
            else if (extension.equalsIgnoreCase("mdb")) type = "application/x-msaccess";
            else if (extension.equalsIgnoreCase("mdz")) type = "audio/x-mod";
            else if (extension.equalsIgnoreCase("me")) type = "application/x-troff-me";
            else if (extension.equalsIgnoreCase("mel")) type = "text/x-vmel";
            else if (extension.equalsIgnoreCase("mi")) type = "application/x-mif";
            else if (extension.equalsIgnoreCase("mid")) type = "audio/midi";
            else if (extension.equalsIgnoreCase("midi")) type = "audio/midi";
            else if (extension.equalsIgnoreCase("mif")) type = "application/x-mif";
            else if (extension.equalsIgnoreCase("mil")) type = "image/x-cals";
            else if (extension.equalsIgnoreCase("mio")) type = "audio/x-mio";
            else if (extension.equalsIgnoreCase("mmf")) type = "application/x-skt-lbs";
            else if (extension.equalsIgnoreCase("mng")) type = "video/x-mng";
            else if (extension.equalsIgnoreCase("mny")) type = "application/x-msmoney";
            else if (extension.equalsIgnoreCase("moc")) type = "application/x-mocha";
            else if (extension.equalsIgnoreCase("mocha")) type = "application/x-mocha";
            else if (extension.equalsIgnoreCase("mod")) type = "audio/x-mod";
            else if (extension.equalsIgnoreCase("mof")) type = "application/x-yumekara";
            else if (extension.equalsIgnoreCase("mol")) type = "chemical/x-mdl-molfile";
            else if (extension.equalsIgnoreCase("mop")) type = "chemical/x-mopac-input";
            else if (extension.equalsIgnoreCase("mov")) type = "video/quicktime";
            else if (extension.equalsIgnoreCase("movie")) type = "video/x-sgi-movie";
            else if (extension.equalsIgnoreCase("mp2")) type = "audio/mpeg";
            else if (extension.equalsIgnoreCase("mp3")) type = "audio/mpeg";
            else if (extension.equalsIgnoreCase("mp4")) type = "video/mp4";
            else if (extension.equalsIgnoreCase("mpc")) type = "application/vnd.mpohun.certificate";
            else if (extension.equalsIgnoreCase("mpe")) type = "video/mpeg";
            else if (extension.equalsIgnoreCase("mpeg")) type = "video/mpeg";
            else if (extension.equalsIgnoreCase("mpg")) type = "video/mpeg";
            else if (extension.equalsIgnoreCase("mpg4")) type = "video/mp4";
            else if (extension.equalsIgnoreCase("mpga")) type = "audio/mpeg";
            else if (extension.equalsIgnoreCase("mpn")) type = "application/vnd.mophun.application";
            else if (extension.equalsIgnoreCase("mpp")) type = "application/vnd.ms-project";
            else if (extension.equalsIgnoreCase("mps")) type = "application/x-mapserver";
            else if (extension.equalsIgnoreCase("mrl")) type = "text/x-mrml";
            else if (extension.equalsIgnoreCase("mrm")) type = "application/x-mrm";
            else if (extension.equalsIgnoreCase("ms")) type = "application/x-troff-ms";
            else if (extension.equalsIgnoreCase("mts")) type = "application/metastream";
            else if (extension.equalsIgnoreCase("mtx")) type = "application/metastream";
            else if (extension.equalsIgnoreCase("mtz")) type = "application/metastream";
            else if (extension.equalsIgnoreCase("mzv")) type = "application/metastream";
            else if (extension.equalsIgnoreCase("nar")) type = "application/zip";
            else if (extension.equalsIgnoreCase("nbmp")) type = "image/nbmp";
            else if (extension.equalsIgnoreCase("nc")) type = "application/x-netcdf";
            else if (extension.equalsIgnoreCase("ndb")) type = "x-lml/x-ndb";
            else if (extension.equalsIgnoreCase("ndwn")) type = "application/ndwn";
            else if (extension.equalsIgnoreCase("nif")) type = "application/x-nif";
            else if (extension.equalsIgnoreCase("nmz")) type = "application/x-scream";
            else if (extension.equalsIgnoreCase("nokia-op-logo")) type = "image/vnd.nok-oplogo-color";
            else if (extension.equalsIgnoreCase("npx")) type = "application/x-netfpx";
            else if (extension.equalsIgnoreCase("nsnd")) type = "audio/nsnd";
            else if (extension.equalsIgnoreCase("nva")) type = "application/x-neva1";
            else if (extension.equalsIgnoreCase("oda")) type = "application/oda";
            else if (extension.equalsIgnoreCase("oom")) type = "application/x-AtlasMate-Plugin";
            else if (extension.equalsIgnoreCase("pac")) type = "audio/x-pac";
            else if (extension.equalsIgnoreCase("pae")) type = "audio/x-epac";
            else if (extension.equalsIgnoreCase("pan")) type = "application/x-pan";
            else if (extension.equalsIgnoreCase("pbm")) type = "image/x-portable-bitmap";
            else if (extension.equalsIgnoreCase("pcx")) type = "image/x-pcx";
            else if (extension.equalsIgnoreCase("pda")) type = "image/x-pda";
            else if (extension.equalsIgnoreCase("pdb")) type = "chemical/x-pdb";
            else if (extension.equalsIgnoreCase("pdf")) type = "application/pdf";
            else if (extension.equalsIgnoreCase("pfr")) type = "application/font-tdpfr";
            else if (extension.equalsIgnoreCase("pgm")) type = "image/x-portable-graymap";
            else if (extension.equalsIgnoreCase("pict")) type = "image/x-pict";
            else if (extension.equalsIgnoreCase("pm")) type = "application/x-perl";
            else if (extension.equalsIgnoreCase("pmd")) type = "application/x-pmd";
            else if (extension.equalsIgnoreCase("png")) type = "image/png";
            else if (extension.equalsIgnoreCase("pnm")) type = "image/x-portable-anymap";
            else if (extension.equalsIgnoreCase("pnz")) type = "image/png";
            else if (extension.equalsIgnoreCase("pot")) type = "application/vnd.ms-powerpoint";
            else if (extension.equalsIgnoreCase("ppm")) type = "image/x-portable-pixmap";
            else if (extension.equalsIgnoreCase("pps")) type = "application/vnd.ms-powerpoint";
            else if (extension.equalsIgnoreCase("ppt")) type = "application/vnd.ms-powerpoint";
            else if (extension.equalsIgnoreCase("pptx")) type = "application/vnd.ms-powerpoint";
            else if (extension.equalsIgnoreCase("pqf")) type = "application/x-cprplayer";
            else if (extension.equalsIgnoreCase("pqi")) type = "application/cprplayer";
            else if (extension.equalsIgnoreCase("prc")) type = "application/x-prc";
            else if (extension.equalsIgnoreCase("proxy")) type = "application/x-ns-proxy-autoconfig";
            else if (extension.equalsIgnoreCase("ps")) type = "application/postscript";
            else if (extension.equalsIgnoreCase("ptlk")) type = "application/listenup";
            else if (extension.equalsIgnoreCase("pub")) type = "application/x-mspublisher";
            else if (extension.equalsIgnoreCase("pvx")) type = "video/x-pv-pvx";
            else if (extension.equalsIgnoreCase("qcp")) type = "audio/vnd.qcelp";
            else if (extension.equalsIgnoreCase("qt")) type = "video/quicktime";
            else if (extension.equalsIgnoreCase("qti")) type = "image/x-quicktime";
            else if (extension.equalsIgnoreCase("qtif")) type = "image/x-quicktime";
            else if (extension.equalsIgnoreCase("r3t")) type = "text/vnd.rn-realtext3d";
            else if (extension.equalsIgnoreCase("ra")) type = "audio/x-pn-realaudio";
            else if (extension.equalsIgnoreCase("ram")) type = "audio/x-pn-realaudio";
            else if (extension.equalsIgnoreCase("rar")) type = "application/x-rar-compressed";
            else if (extension.equalsIgnoreCase("ras")) type = "image/x-cmu-raster";
            else if (extension.equalsIgnoreCase("rdf")) type = "application/rdf+xml";
            else if (extension.equalsIgnoreCase("rf")) type = "image/vnd.rn-realflash";
            else if (extension.equalsIgnoreCase("rgb")) type = "image/x-rgb";
            else if (extension.equalsIgnoreCase("rlf")) type = "application/x-richlink";
            else if (extension.equalsIgnoreCase("rm")) type = "audio/x-pn-realaudio";
            else if (extension.equalsIgnoreCase("rmf")) type = "audio/x-rmf";
            else if (extension.equalsIgnoreCase("rmm")) type = "audio/x-pn-realaudio";
            else if (extension.equalsIgnoreCase("rmvb")) type = "audio/x-pn-realaudio";
            else if (extension.equalsIgnoreCase("rnx")) type = "application/vnd.rn-realplayer";
            else if (extension.equalsIgnoreCase("roff")) type = "application/x-troff";
            else if (extension.equalsIgnoreCase("rp")) type = "image/vnd.rn-realpix";
            else if (extension.equalsIgnoreCase("rpm")) type = "audio/x-pn-realaudio-plugin";
            else if (extension.equalsIgnoreCase("rt")) type = "text/vnd.rn-realtext";
            else if (extension.equalsIgnoreCase("rte")) type = "x-lml/x-gps";
            else if (extension.equalsIgnoreCase("rtf")) type = "application/rtf";
            else if (extension.equalsIgnoreCase("rtg")) type = "application/metastream";
            else if (extension.equalsIgnoreCase("rtx")) type = "text/richtext";
            else if (extension.equalsIgnoreCase("rv")) type = "video/vnd.rn-realvideo";
            else if (extension.equalsIgnoreCase("rwc")) type = "application/x-rogerwilco";
            else if (extension.equalsIgnoreCase("s3m")) type = "audio/x-mod";
            else if (extension.equalsIgnoreCase("s3z")) type = "audio/x-mod";
            else if (extension.equalsIgnoreCase("sca")) type = "application/x-supercard";
            else if (extension.equalsIgnoreCase("scd")) type = "application/x-msschedule";
            else if (extension.equalsIgnoreCase("sdf")) type = "application/e-score";
            else if (extension.equalsIgnoreCase("sea")) type = "application/x-stuffit";
            else if (extension.equalsIgnoreCase("sgm")) type = "text/x-sgml";
            else if (extension.equalsIgnoreCase("sgml")) type = "text/x-sgml";
            else if (extension.equalsIgnoreCase("sh")) type = "application/x-sh";
            else if (extension.equalsIgnoreCase("shar")) type = "application/x-shar";
            else if (extension.equalsIgnoreCase("shtml")) type = "magnus-internal/parsed-html";
            else if (extension.equalsIgnoreCase("shw")) type = "application/presentations";
            else if (extension.equalsIgnoreCase("si6")) type = "image/si6";
            else if (extension.equalsIgnoreCase("si7")) type = "image/vnd.stiwap.sis";
            else if (extension.equalsIgnoreCase("si9")) type = "image/vnd.lgtwap.sis";
            else if (extension.equalsIgnoreCase("sis")) type = "application/vnd.symbian.install";
            else if (extension.equalsIgnoreCase("sit")) type = "application/x-stuffit";
            else if (extension.equalsIgnoreCase("skd")) type = "application/x-Koan";
            else if (extension.equalsIgnoreCase("skm")) type = "application/x-Koan";
            else if (extension.equalsIgnoreCase("skp")) type = "application/x-Koan";
            else if (extension.equalsIgnoreCase("skt")) type = "application/x-Koan";
            else if (extension.equalsIgnoreCase("slc")) type = "application/x-salsa";
            else if (extension.equalsIgnoreCase("smd")) type = "audio/x-smd";
            else if (extension.equalsIgnoreCase("smi")) type = "application/smil";
            else if (extension.equalsIgnoreCase("smil")) type = "application/smil";
            else if (extension.equalsIgnoreCase("smp")) type = "application/studiom";
            else if (extension.equalsIgnoreCase("smz")) type = "audio/x-smd";
            else if (extension.equalsIgnoreCase("snd")) type = "audio/basic";
            else if (extension.equalsIgnoreCase("spc")) type = "text/x-speech";
            else if (extension.equalsIgnoreCase("spl")) type = "application/futuresplash";
            else if (extension.equalsIgnoreCase("spr")) type = "application/x-sprite";
            else if (extension.equalsIgnoreCase("sprite")) type = "application/x-sprite";
            else if (extension.equalsIgnoreCase("spt")) type = "application/x-spt";
            else if (extension.equalsIgnoreCase("src")) type = "application/x-wais-source";
            else if (extension.equalsIgnoreCase("stk")) type = "application/hyperstudio";
            else if (extension.equalsIgnoreCase("stm")) type = "audio/x-mod";
            else if (extension.equalsIgnoreCase("sv4cpio")) type = "application/x-sv4cpio";
            else if (extension.equalsIgnoreCase("sv4crc")) type = "application/x-sv4crc";
            else if (extension.equalsIgnoreCase("svf")) type = "image/vnd";
            else if (extension.equalsIgnoreCase("svg")) type = "image/svg-xml";
            else if (extension.equalsIgnoreCase("svh")) type = "image/svh";
            else if (extension.equalsIgnoreCase("svr")) type = "x-world/x-svr";
            else if (extension.equalsIgnoreCase("swf")) type = "application/x-shockwave-flash";
            else if (extension.equalsIgnoreCase("swfl")) type = "application/x-shockwave-flash";
            else if (extension.equalsIgnoreCase("t")) type = "application/x-troff";
            else if (extension.equalsIgnoreCase("tad")) type = "application/octet-stream";
            else if (extension.equalsIgnoreCase("talk")) type = "text/x-speech";
            else if (extension.equalsIgnoreCase("tar")) type = "application/x-tar";
            else if (extension.equalsIgnoreCase("taz")) type = "application/x-tar";
            else if (extension.equalsIgnoreCase("tbp")) type = "application/x-timbuktu";
            else if (extension.equalsIgnoreCase("tbt")) type = "application/x-timbuktu";
            else if (extension.equalsIgnoreCase("tcl")) type = "application/x-tcl";
            else if (extension.equalsIgnoreCase("tex")) type = "application/x-tex";
            else if (extension.equalsIgnoreCase("texi")) type = "application/x-texinfo";
            else if (extension.equalsIgnoreCase("texinfo")) type = "application/x-texinfo";
            else if (extension.equalsIgnoreCase("tgz")) type = "application/x-tar";
            else if (extension.equalsIgnoreCase("thm")) type = "application/vnd.eri.thm";
            else if (extension.equalsIgnoreCase("tif")) type = "image/tiff";
            else if (extension.equalsIgnoreCase("tiff")) type = "image/tiff";
            else if (extension.equalsIgnoreCase("tki")) type = "application/x-tkined";
            else if (extension.equalsIgnoreCase("tkined")) type = "application/x-tkined";
            else if (extension.equalsIgnoreCase("toc")) type = "application/toc";
            else if (extension.equalsIgnoreCase("toy")) type = "image/toy";
            else if (extension.equalsIgnoreCase("tr")) type = "application/x-troff";
            else if (extension.equalsIgnoreCase("trk")) type = "x-lml/x-gps";
            else if (extension.equalsIgnoreCase("trm")) type = "application/x-msterminal";
            else if (extension.equalsIgnoreCase("tsi")) type = "audio/tsplayer";
            else if (extension.equalsIgnoreCase("tsp")) type = "application/dsptype";
            else if (extension.equalsIgnoreCase("tsv")) type = "text/tab-separated-values";
            else if (extension.equalsIgnoreCase("tsv")) type = "text/tab-separated-values";
            else if (extension.equalsIgnoreCase("ttf")) type = "application/octet-stream";
            else if (extension.equalsIgnoreCase("ttz")) type = "application/t-time";
            else if (extension.equalsIgnoreCase("txt")) type = "text/plain";
            else if (extension.equalsIgnoreCase("ult")) type = "audio/x-mod";
            else if (extension.equalsIgnoreCase("ustar")) type = "application/x-ustar";
            else if (extension.equalsIgnoreCase("uu")) type = "application/x-uuencode";
            else if (extension.equalsIgnoreCase("uue")) type = "application/x-uuencode";
            else if (extension.equalsIgnoreCase("vcd")) type = "application/x-cdlink";
            else if (extension.equalsIgnoreCase("vcf")) type = "text/x-vcard";
            else if (extension.equalsIgnoreCase("vdo")) type = "video/vdo";
            else if (extension.equalsIgnoreCase("vib")) type = "audio/vib";
            else if (extension.equalsIgnoreCase("viv")) type = "video/vivo";
            else if (extension.equalsIgnoreCase("vivo")) type = "video/vivo";
            else if (extension.equalsIgnoreCase("vmd")) type = "application/vocaltec-media-desc";
            else if (extension.equalsIgnoreCase("vmf")) type = "application/vocaltec-media-file";
            else if (extension.equalsIgnoreCase("vmi")) type = "application/x-dreamcast-vms-info";
            else if (extension.equalsIgnoreCase("vms")) type = "application/x-dreamcast-vms";
            else if (extension.equalsIgnoreCase("vox")) type = "audio/voxware";
            else if (extension.equalsIgnoreCase("vqe")) type = "audio/x-twinvq-plugin";
            else if (extension.equalsIgnoreCase("vqf")) type = "audio/x-twinvq";
            else if (extension.equalsIgnoreCase("vql")) type = "audio/x-twinvq";
            else if (extension.equalsIgnoreCase("vre")) type = "x-world/x-vream";
            else if (extension.equalsIgnoreCase("vrml")) type = "x-world/x-vrml";
            else if (extension.equalsIgnoreCase("vrt")) type = "x-world/x-vrt";
            else if (extension.equalsIgnoreCase("vrw")) type = "x-world/x-vream";
            else if (extension.equalsIgnoreCase("vts")) type = "workbook/formulaone";
            else if (extension.equalsIgnoreCase("wav")) type = "audio/x-wav";
            else if (extension.equalsIgnoreCase("wax")) type = "audio/x-ms-wax";
            else if (extension.equalsIgnoreCase("wbmp")) type = "image/vnd.wap.wbmp";
            else if (extension.equalsIgnoreCase("web")) type = "application/vnd.xara";
            else if (extension.equalsIgnoreCase("wi")) type = "image/wavelet";
            else if (extension.equalsIgnoreCase("wis")) type = "application/x-InstallShield";
            else if (extension.equalsIgnoreCase("wm")) type = "video/x-ms-wm";
            else if (extension.equalsIgnoreCase("wma")) type = "audio/x-ms-wma";
            else if (extension.equalsIgnoreCase("wmd")) type = "application/x-ms-wmd";
            else if (extension.equalsIgnoreCase("wmf")) type = "application/x-msmetafile";
            else if (extension.equalsIgnoreCase("wml")) type = "text/vnd.wap.wml";
            else if (extension.equalsIgnoreCase("wmlc")) type = "application/vnd.wap.wmlc";
            else if (extension.equalsIgnoreCase("wmls")) type = "text/vnd.wap.wmlscript";
            else if (extension.equalsIgnoreCase("wmlsc")) type = "application/vnd.wap.wmlscriptc";
            else if (extension.equalsIgnoreCase("wmlscript")) type = "text/vnd.wap.wmlscript";
            else if (extension.equalsIgnoreCase("wmv")) type = "video/x-ms-wmv";
            else if (extension.equalsIgnoreCase("wmx")) type = "video/x-ms-wmx";
            else if (extension.equalsIgnoreCase("wmz")) type = "application/x-ms-wmz";
            else if (extension.equalsIgnoreCase("wpng")) type = "image/x-up-wpng";
            else if (extension.equalsIgnoreCase("wpt")) type = "x-lml/x-gps";
            else if (extension.equalsIgnoreCase("wri")) type = "application/x-mswrite";
            else if (extension.equalsIgnoreCase("wrl")) type = "x-world/x-vrml";
            else if (extension.equalsIgnoreCase("wrz")) type = "x-world/x-vrml";
            else if (extension.equalsIgnoreCase("ws")) type = "text/vnd.wap.wmlscript";
            else if (extension.equalsIgnoreCase("wsc")) type = "application/vnd.wap.wmlscriptc";
            else if (extension.equalsIgnoreCase("wv")) type = "video/wavelet";
            else if (extension.equalsIgnoreCase("wvx")) type = "video/x-ms-wvx";
            else if (extension.equalsIgnoreCase("wxl")) type = "application/x-wxl";
            else if (extension.equalsIgnoreCase("x-gzip")) type = "application/x-gzip";
            else if (extension.equalsIgnoreCase("xar")) type = "application/vnd.xara";
            else if (extension.equalsIgnoreCase("xbm")) type = "image/x-xbitmap";
            else if (extension.equalsIgnoreCase("xdm")) type = "application/x-xdma";
            else if (extension.equalsIgnoreCase("xdma")) type = "application/x-xdma";
            else if (extension.equalsIgnoreCase("xdw")) type = "application/vnd.fujixerox.docuworks";
            else if (extension.equalsIgnoreCase("xht")) type = "application/xhtml+xml";
            else if (extension.equalsIgnoreCase("xhtm")) type = "application/xhtml+xml";
            else if (extension.equalsIgnoreCase("xhtml")) type = "application/xhtml+xml";
            else if (extension.equalsIgnoreCase("xla")) type = "application/vnd.ms-excel";
            else if (extension.equalsIgnoreCase("xlc")) type = "application/vnd.ms-excel";
            else if (extension.equalsIgnoreCase("xll")) type = "application/x-excel";
            else if (extension.equalsIgnoreCase("xlm")) type = "application/vnd.ms-excel";
            else if (extension.equalsIgnoreCase("xls")) type = "application/vnd.ms-excel";
            else if (extension.equalsIgnoreCase("xlsx")) type = "application/vnd.ms-excel";
            else if (extension.equalsIgnoreCase("xlt")) type = "application/vnd.ms-excel";
            else if (extension.equalsIgnoreCase("xlw")) type = "application/vnd.ms-excel";
            else if (extension.equalsIgnoreCase("xm")) type = "audio/x-mod";
            else if (extension.equalsIgnoreCase("xml")) type = "text/xml";
            else if (extension.equalsIgnoreCase("xmz")) type = "audio/x-mod";
            else if (extension.equalsIgnoreCase("xpi")) type = "application/x-xpinstall";
            else if (extension.equalsIgnoreCase("xpm")) type = "image/x-xpixmap";
            else if (extension.equalsIgnoreCase("xsit")) type = "text/xml";
            else if (extension.equalsIgnoreCase("xsl")) type = "text/xml";
            else if (extension.equalsIgnoreCase("xul")) type = "text/xul";
            else if (extension.equalsIgnoreCase("xwd")) type = "image/x-xwindowdump";
            else if (extension.equalsIgnoreCase("xyz")) type = "chemical/x-pdb";
            else if (extension.equalsIgnoreCase("yz1")) type = "application/x-yz1";
            else if (extension.equalsIgnoreCase("z")) type = "application/x-compress";
            else if (extension.equalsIgnoreCase("zac")) type = "application/x-zaurus-zac";
            else if (extension.equalsIgnoreCase("zip")) type = "application/zip";
            else type = "application/octet-stream";

            // Every branch of the chain above assigns a non-empty literal, including the final
            // else. So in open mode this block runs for every file that reaches this point.
            if (!TextUtils.isEmpty(type)) {
                StorageManager storage = StorageManager.getInstance();
                // Only in open mode is the uri passed through resolveWebdavUri before it goes into
                // the intent. The receiving viewer sees the rewritten uri, while the email and
                // share branches below use the uri exactly as given.
                uri = storage.resolveWebdavUri(uri);

                intent = new Intent(Intent.ACTION_VIEW);
                // CATEGORY_DEFAULT matches the category that the system adds to implicit activity
                // intents, so viewers that declare only the default category can still be chosen.
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // FLAG_ACTIVITY_NEW_TASK starts the viewer in a task of its own instead of
                // stacking it on the calling activity's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setDataAndType is needed because calling setData clears the type and calling
                // setType clears the data. Setting them one after the other would lose one of the
                // two.
                intent.setDataAndType(uri, type);
            }
        }
        else if (this.openMode == ShareType.EMAIL)
        {
        	// Email sharing sends the uri as the EXTRA_STREAM attachment with type
        	// application/mail and an empty BCC extra. The webdav rewrite is not applied, so an
        	// attachment from openFile's cache path is a local file uri.
        	intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);                                 
            intent.setType("application/mail"); 
            intent.putExtra(Intent.EXTRA_BCC, "");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        else if (this.openMode == ShareType.FACEBOOK) {
            // Facebook and Twitter sharing start in-app activities and pass the uri under the key
            // url. For these two modes openFile first looks for a copy at getCachePath, so the uri
            // here is often a local file uri.
            intent = new Intent(this.activity, FacebookActivity.class);
            intent.putExtra("url", uri);
        }
        else if (this.openMode == ShareType.TWITTER) {
            intent = new Intent(this.activity, TwitterActivity.class);
            intent.putExtra("url", uri);
        }

        // intent stays null when openMode matches none of the four modes, and then nothing is
        // launched. Any failure from startActivity, such as no app accepting the type, is caught,
        // printed and shown to the user in a toast.
        if (intent != null) {
        	try {
        		// activity must already be set. openFile assigns it before reaching this point,
        		// but a direct call to launchUri relies on an earlier caller having set it.
        		this.activity.startActivity(intent);
        	}
        	catch(Exception ex) {
        		ex.printStackTrace();
        		Toast.makeText(this.activity, R.string.cannot_open_file, Toast.LENGTH_LONG).show();
        	}
        }
    }

    /**
     * Static, so it needs no instance. The info screen starts with request code 0x200 (512), and
     * its result returns to the given activity's onActivityResult under that code.
     */
    public static void openFileInfo(Uri uri, Activity activity)
    {
        Intent i = new Intent(activity, FileInfoActivity.class);
        i.putExtra("url", uri);
        activity.startActivityForResult(i, 0x200);
    }
    
    /**
     * Wraps a single uri in a one-element list so that single and multiple selections go through
     * the same showActionDialog path.
     */
    public final void showActions(Uri uri, Activity activity) {
        List<Uri> uriList = new ArrayList<Uri>();
        uriList.add(uri);
        showActionDialog(uriList, activity);
    }
    
    /**
     * The activity, uri and mode are stored first because launchUri and the download thread read
     * them from the fields and not from arguments. A second call replaces all three, including for
     * a download still in progress.
     */
    public final void openFile(Uri uri, Activity activity, int mode){
    	
    	this.activity = activity;
        this.uri = uri;
        this.openMode = mode;
        
        // Local files, and video and audio that is opened, are launched directly; others go
        // through a cached copy
        FileType ft = StorageManager.getFileType(uri.getPath());
        // The uri must carry a scheme, because Uri.getScheme returns null for a relative uri and
        // this comparison would then throw. Local files, and video or audio that is opened, skip
        // the cache entirely and are launched from where they are; a shared one is downloaded.
        if (uri.getScheme().equalsIgnoreCase("file") || (mode == ShareType.OPEN && (ft == FileType.Video || ft == FileType.Audio)))
        {
            launchUri(uri);
        }
        else 
        {

            // For the two social shares, a copy at the general cache path is tried before the app
            // cache. When it exists, it is launched as a file uri and the method returns without
            // any download.
            if (this.openMode == ShareType.FACEBOOK || this.openMode == ShareType.TWITTER ) {
                StorageManager.getInstance();
                String cachePath = StorageManager.getCachePath(uri);
                File f = new File(cachePath);
                if (f.exists()) {
                	launchUri(Uri.fromFile(f));
                    return;
                }
            }

            StorageManager.getInstance();
            // The cache lookup is keyed on the host and the whole path. With a storage root of
            // /mnt/sdcard and a uri webdav://box/docs/a.pdf, the path is
            // /mnt/sdcard/AppCache/box/docs/a.pdf, so files of the same name in other folders
            // keep apart.
            String appCachePath = StorageManager.getAppCachePath(uri);

            // If the app-cache copy already exists, it is launched straight from local storage as
            // a file uri, with no network access and no progress dialog.
            File cachedFile = new File(appCachePath);
            if (cachedFile.exists())
            {
                launchUri(Uri.fromFile(cachedFile));
            }
            else
            {
                StorageManager.getApp().getResources().getString(R.string.ok);
                StorageManager.getApp().getResources().getString(R.string.cancel);
                // The dialog is built on the activity just stored. The message joins the opening
                // text with the list of path segments, so for a uri path of /docs/a.pdf the
                // message reads as the opening text followed by [docs, a.pdf] ...
                progressDialog = new ProgressDialog(this.activity);
                StorageManager.getInstance();
                progressDialog.setMessage(StorageManager.getResourceStringById(R.string.opening) + " " + this.uri.getPathSegments() + " ...");
                progressDialog.setIndeterminate(true);
                // Because the dialog is cancelable, a back press fires DownloadCancelListener,
                // which is built with this instance so it can reach the shared download state.
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DownloadCancelListener(this));
                // Cleared before the thread starts, so the new download never sees a true value
                // left over from an earlier cancel.
                cancelled = false;
                // The download thread is started before the dialog is shown. A new Thread is
                // created for every uncached file, and each one runs the same downloadTask object.
                new Thread(downloadTask).start();
                progressDialog.show();
            }
        }
    	
    	
    }
    
    /**
     * Holds one callback; a later call replaces the earlier one rather than adding to it.
     */
    public final void setListener(FinishedCallback _listener){
    	this.listener = _listener;
    }
    
    /**
     * Like setListener, only the most recently set observer is kept.
     */
    public final void setObserver(DoneCallback _observer){
    	observer = _observer;        
    }
    
    /**
     * Queues a transfer job and makes sure a loader thread is running. The static flag is raised
     * first, then the item is added under the list lock, then message 100 goes to mainHandler.
     * Starting the loader happens in a second, separate lock block. An already running loader can
     * therefore pick up the new item before the handler has processed the message.
     */
    public final void addPendingItem(TransferJob _item){
    	 hasPendingItems = true;
         synchronized (pendingItems)
         {
        	 pendingItems.add(_item);
         }
         mainHandler.sendEmptyMessage(100);

         synchronized (pendingItems)
         {
             // Checking and setting loaderRunning inside the same lock as the list means at most
             // one addPendingItem call starts a loader at a time. Calls that find it already true
             // leave the job for the running loader.
             if (!loaderRunning) {
                 loaderRunning = true;
                 new Thread(loaderTask).start();
             }
         }
    }
    
    /**
     * Stores a single picker callback, replacing any earlier one.
     */
    public final void setCallback(OnUriPickedListener callback){
    	this.callback = callback;
    }
    
    /**
     * ArrayList allows duplicates, so a listener added twice is called twice by each notify
     * method.
     */
    public final void addListener(FileActionListener callback){
    	synchronized (this.listeners)
        {
            this.listeners.add(callback);
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry. A listener added twice must be
     * removed twice before it stops getting callbacks.
     */
    public final void removeListener(FileActionListener callback){
    	synchronized (this.listeners)
        {
            this.listeners.remove(callback);
        }
    }
    
    /**
     * Shows a folder picker for the given uris and hands them, with this instance, to
     * PickResultListener, which receives the picker's result. The activity is stored before the
     * dialog appears, so later launches through this instance use it.
     */
    public final void showActionDialog(List<Uri> Uris, Activity activity){
        FolderPickerDialog dialog = new FolderPickerDialog(activity);
        dialog.setListener(new PickResultListener(this, Uris));
        this.activity = activity;
        dialog.show();
    }

    /**
     * Shows a yes-or-no delete prompt and gives the uri list to DismissTaskListener, which is
     * attached to the OK dismissal. Nothing in this method deletes anything itself.
     */
    public final void confirmDelete(List<Uri> fileUri, Activity activity) {
        MessageDialog dialog = MessageDialog.create(activity, R.string.delete,
                R.string.are_you_sure_to_delete);
        dialog.setOkDismissListener(new DismissTaskListener(this, fileUri));
        dialog.show();
    }

    /**
     * Wraps one uri in a list so single deletes go through the same confirmation dialog as
     * multiple ones.
     */
    public final void deleteFile(Uri fileUri, Activity activity)
    {
        List<Uri> list = new ArrayList<Uri>();
        list.add(fileUri);
        confirmDelete(list, activity);
    }
    
    /**
     * Returns the live shared queue and not a copy. Changes made by the caller are seen by the
     * loader, and the list can change while the caller reads it.
     */
    public final List<TransferJob> getPendingItems(){
    	return this.pendingItems;
    }
    
    /**
     * Offers share choices for one file. The Facebook and tweet buttons depend on the same test,
     * since isMedia is just a copy of isPic. When getFileType reports Picture both buttons are
     * visible; for any other type both are removed from the layout with GONE. ChoiceListener
     * receives this instance, the uri and the activity so it can act on whichever choice is made.
     */
    public final void showImageDialog(Uri uri, Activity activity){

        ShareDialog dialog = new ShareDialog(activity);
        
        boolean isPic = StorageManager.getFileType(uri.getPath()) == FileType.Picture;
        boolean isMedia = isPic;

        if (isPic)  dialog.facebookButton.setVisibility(View.VISIBLE);
        else dialog.facebookButton.setVisibility(View.GONE);

        if (isMedia) dialog.tweetButton.setVisibility(View.VISIBLE);
        else dialog.tweetButton.setVisibility(View.GONE);

        dialog.setListener(new ChoiceListener(this, uri, activity));

        dialog.show();   	
        
    }
}
