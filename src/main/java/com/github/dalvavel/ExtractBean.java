package com.github.dalvavel;

/**
 * What DalvaVelApi.extract and openInArchive work on: the archive file, the folder to extract to,
 * the password if known, and whether the extract command (rather than copy) was asked for.
 */
public class ExtractBean {
    public String file;
    public String outPath;
    public String password;
    public boolean extractCommand;

    public ExtractBean(String file, String outPath, String password, boolean extractCommand) {
        this.file = file;
        this.outPath = outPath;
        this.password = password;
        this.extractCommand = extractCommand;
    }

    public boolean isExtractCommand() {
        return extractCommand;
    }
}
