// Team webhooks: when a player joins a party (its creator too, on creating it), the party's chat, join, leave, war and
// ally webhooks are pointed at the webhook service on this machine that the example starts. Startup scripts run as the
// mods load, so this listener comes before the mod's own and the party's first join is posted as well.
const WEBHOOK_URL = 'http://localhost:8790/webhook'
const TeamEvent = Java.loadClass('dev.ftb.mods.ftbteams.event.TeamEvent')
const WebhookSystem = Java.loadClass('com.renravia.tensurajs.ftbteams.WebhookSystem')
TeamEvent.PLAYER_JOINED_PARTY.register(event => {
    const config = WebhookSystem.getWebhookConfig(event.team.id)
    config.chatWebhook = WEBHOOK_URL
    config.joinsWebhook = WEBHOOK_URL
    config.leavesWebhook = WEBHOOK_URL
    config.warsWebhook = WEBHOOK_URL
    config.alliesWebhook = WEBHOOK_URL
})
