package renroro;

import com.github.dalvavel.OpenArchive;

/** Hears how an ArchiveJob goes; every call comes on the main thread. */
public abstract class ArchiveJobCallback {
    /** The job started on its worker thread. */
    public void onStart() {
    }

    /** The job opened or listed an archive (the job's releaseArchive). */
    public abstract void onOpenArchive(OpenArchive openArchive);

    /** The job ended with a DalvaVelApi result code (0 success, 255 cancelled). */
    public abstract void onResult(int resultCode);
}
