// Stand-in for Danny's AoT CrawlerTitanEntity: the crawling pure titan (a TitanEntity).
package daot;

import net.minecraft.class_1299;
import net.minecraft.class_1937;

public class CrawlerTitanEntity extends TitanEntity {
    public CrawlerTitanEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
