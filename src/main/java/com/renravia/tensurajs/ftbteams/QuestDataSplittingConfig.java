/*
 * Declares a Forge config spec with a single boolean, splitQuestData, which defaults to false. The
 * static block builds SPEC once when the class loads, and isQuestDataSplit reads the option's
 * current value.
 */
package com.renravia.tensurajs.ftbteams;

import net.minecraftforge.common.ForgeConfigSpec;

public class QuestDataSplittingConfig {

    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.BooleanValue SPLIT_QUEST_DATA;

    public static final ForgeConfigSpec SPEC;

    static {
        // The push and pop pair nests the key under the FTBTeams Integration section of the config
        // file.
        BUILDER.push("FTBTeams Integration");

        SPLIT_QUEST_DATA = BUILDER
                .comment("When true, FTBTeams members don't share FTBQuests data. Each member has their own quest progress.")
                .comment("NOTE: This is a legacy config. Use the 'split_data_between_teams' setting in the FTBQuests config file instead.")
                .define("splitQuestData", false);

        BUILDER.pop();

        SPEC = BUILDER.build();
    }

    public static boolean isQuestDataSplit() {
        return SPLIT_QUEST_DATA.get();
    }
}
