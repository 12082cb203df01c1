// Stand-in for Minecraft's BlockView (class_1922): read access to block states; raycasts answer a miss at the end point.
package net.minecraft;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos);
    class_3610 method_8316(class_2338 pos);
    class_2586 method_8321(class_2338 pos);

    default class_3965 method_17742(class_3959 context) {
        class_243 end = context.end();
        return class_3965.method_17778(end, class_2350.field_11036, class_2338.method_49638(end));
    }
}
