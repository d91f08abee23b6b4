/*
 * One-method callback that receives a FileExplorerView as its argument.
 */
package com.beltevia.mobilelite.file;

public interface ExplorerCallback {

    void onExplorerChanged(FileExplorerView contentExplorer);

}
