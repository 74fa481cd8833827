/*
 * Declares an empty interface with no methods in this package.
 */
package com.tordarix.img.dr;

public interface IImgDR {

}
