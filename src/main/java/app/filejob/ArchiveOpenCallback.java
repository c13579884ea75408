/*
 * Supplies the password to the sevenzipjbinding library when it opens an archive. Progress reports
 * made while opening are ignored.
 */
package app.filejob;

import net.sf.sevenzipjbinding.IArchiveOpenCallback;
import net.sf.sevenzipjbinding.ICryptoGetTextPassword;

public final class ArchiveOpenCallback implements IArchiveOpenCallback, ICryptoGetTextPassword {
    public final String password;

    public ArchiveOpenCallback(String password) {
        this.password = password;
    }

    @Override
    public String cryptoGetTextPassword() {
        // password must not be null, because its length is read first.
        boolean isEmpty = this.password.length() == 0;
        // An empty password, or one that r.r.f_2.k accepts, gives null, so the library gets no
        // password at all rather than an empty string.
        return (isEmpty || r.r.f_2.k(this.password)) ? null : this.password;
    }

    @Override
    public void setCompleted(Long files, Long bytes) {
    }

    @Override
    public void setTotal(Long files, Long bytes) {
    }
}
