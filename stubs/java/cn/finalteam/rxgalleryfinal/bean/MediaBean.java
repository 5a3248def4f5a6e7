// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal), not served by any registry here:
// only the members this project calls.
package cn.finalteam.rxgalleryfinal.bean;

/**
 * A picture picked from the gallery.
 */
public class MediaBean {

    private String originalPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
