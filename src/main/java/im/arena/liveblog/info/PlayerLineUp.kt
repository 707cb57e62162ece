package im.arena.liveblog.info

import im.arena.realtimedata.model.Player

/**
 * One line-up row: the home player and the away player side by side.
 */
typealias PlayerLineUp = Pair<Player, Player>
