/*
 * Abstract factory that maps an album name to its storage directory.
 */
package com.cybetec.occft.util.capturePhoto;

import java.io.File;

abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
