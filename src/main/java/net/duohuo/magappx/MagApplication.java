/*
 * Application entry point that sets up shared services before any activity runs. Ioc gets the
 * application context, the default dialog is bound as IDialog, and Fresco is initialized.
 */
package net.duohuo.magappx;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import net.duohuo.core.dialog.DefaultDialog;
import net.duohuo.core.dialog.IDialog;
import net.duohuo.core.ioc.Ioc;

public class MagApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before any bind, because initApplication clears all bindings and an
        // earlier bind would be lost.
        Ioc.initApplication(this);
        Ioc.bind(IDialog.class, new DefaultDialog());
        // 图片解码缓冲放在 Java 堆内存中
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build());
    }
}
