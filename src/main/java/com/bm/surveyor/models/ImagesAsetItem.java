package com.bm.surveyor.models;

/**
 * One photo of an asset, with the same keys as ImagesItem. The list only travels in a bundle, so
 * nothing reads the fields.
 */
public class ImagesAsetItem extends ImagesItem {
}
