// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal), not served by any registry here:
// only the members this project calls.
package cn.finalteam.rxgalleryfinal.bean;

/**
 * A picture picked (and possibly cropped) from the gallery; getOriginalPath is the picked file.
 */
public class ImageCropBean extends MediaBean {
}
