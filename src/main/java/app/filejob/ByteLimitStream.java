package app.filejob;

import common.archive.OutStreamBase;

import me.zhanghai.android.files.sevenzjbinding.PasswordOkException;

// Throws exception when data flow exceeds a byte limit. Otherwise works like a discard stream.
public final class ByteLimitStream extends OutStreamBase {
    public int bytesWritten;

    @Override
    public int write(byte[] data) throws PasswordOkException {
        r.m.b.k_2.e(data, "data");
        // The count is cumulative across calls. With three 30000-byte writes, the first two pass,
        // and the third reaches 90000 and throws.
        int limit = 65536;
        bytesWritten += data.length;
        if (bytesWritten > limit) {
            throw new PasswordOkException();
        }
        return data.length;
    }
}
