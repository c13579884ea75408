package renroro;

import android.content.Intent;

/** The file transfer station's screen, as its FileTransferPresenter drives it. */
public interface FileTransferView {
    /** The intent, its data set to the file handed over (the stream of a SEND), if any. */
    void handleIntent(Intent intent);

    void setPresenter(BasePresenter presenter);

    /** Whether the file's type is known, so that apps can be offered for it. */
    void setOpenFileLabel(boolean canOpen);

    void showFileInfo(FileEntry fileObject, String fileName, String fileSize);
}
