package com.bm.surveyor.templates.easyphotopicker;

import androidx.core.content.FileProvider;

/** Own FileProvider subclass so it can be declared separately in the manifest. */
public class EasyImageFileProvider extends FileProvider {}
