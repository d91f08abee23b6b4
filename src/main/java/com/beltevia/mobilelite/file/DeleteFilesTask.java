/*
 * Deletes a list of URIs off the main thread, then reports back. doInBackground takes the list in
 * order. A webdav URI is deleted through one WebDavClient, made on first need and reused for the
 * rest. Any other URI is taken as a local path: a missing path is skipped, a folder is removed
 * with its contents and a file is deleted alone. The list is then dropped from MediaCache and
 * returned, and onPostExecute, on the main thread, calls the manager's observer if one is set.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltevia.mobilelite.listing.WebDavClient;
import com.beltevia.mobilelite.media.MediaCache;
import com.beltevia.mobilelite.storage.FileUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

final class DeleteFilesTask extends AsyncTask
{
    final FileOpener manager;

    private DeleteFilesTask(FileOpener fileOpener)
    {
	    super();
        manager = fileOpener;
    }

    DeleteFilesTask(FileOpener fileOpener, byte unused)
    {
        this(fileOpener);
    }

    @Override
    protected final Object doInBackground(Object[] parameters){

        // The task must be started with a List of Uri as its first argument; any other type fails
        // this cast.
        List <Uri>  uris= ((List[])parameters)[0];
        WebDavClient client= null;
        Iterator iterator = uris.iterator();
        while(iterator.hasNext()){
            Uri uri = (Uri) iterator.next();
            if(TextUtils.equals(uri.getScheme(),"webdav")){
                if(client == null){
                    client = new WebDavClient();
                }
                client.delete(uri);
                continue;
            }
            File file=new File(uri.getPath());
            if(!file.exists()) {
                continue;
            }
            if(file.isDirectory()) {
                FileUtils.deleteRecursively(uri.getPath());
                continue;
            }
            file.delete();
        }
        // Every URI in the list is removed from the cache, including those skipped because they no
        // longer existed.
        MediaCache.removeUris(uris);
        return uris;
    }

    @Override
    protected final void onPostExecute(Object result){
        super.onPostExecute((List)result);
        if(this.manager.observer!=null)
            manager.observer.onDone();
    }
}
