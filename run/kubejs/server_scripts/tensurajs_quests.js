// A server script: defines two of the mod's own quests, which the quest menu lists by category (the second argument:
// Daily, Weekly, Monthly, One Time or Prestige), then the title and the description.
const TensuraQuest = Java.loadClass('com.renravia.tensurajs.bindings.TensuraQuestBinding')

// Met by a magicule maximum of 1000, which tensurajs_example.js gives each player at login.
TensuraQuest.registerQuest('daily_training', 'Daily', 'Daily Training', 'Reach a magicule maximum of 1000.',
    { requireMaxMP: 1000 },
    { skills: ['tensura:endure'], maxMagicules: 500, soulPoints: 5, expLevels: 1 })

// Met by learning Endure, the daily quest's reward.
TensuraQuest.registerQuest('endurance', 'One Time', 'Endurance', 'Learn the skill Endure.',
    { requireSkills: ['tensura:endure'] },
    { maxAura: 200, resetCounter: 1 })
