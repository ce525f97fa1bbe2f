// Stand-in for the io.github.lizhangqu coreprogress library (not served by any registry): only what
// UploadFileAsync uses. Own code.
package io.github.lizhangqu.coreprogress;

/**
 * Told on the main thread how much of a request body has been written.
 */
public abstract class ProgressUIListener {

    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent);
}
