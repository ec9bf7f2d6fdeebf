/*
 * Holds an upload reply's url and fileName, both starting as empty strings, with same-named
 * getters and setters where each setter returns this for chaining.
 */
package cn.quatarex.library.Net.bean;

public class UploadResult {
    private String url = "";
    private String fileName = "";

    public UploadResult FileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String FileName() {
        return this.fileName;
    }

    public UploadResult Url(String url) {
        this.url = url;
        return this;
    }

    public String Url() {
        return this.url;
    }

}
