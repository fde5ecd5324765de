/*
 * Wraps a VideoDao as its only property.
 */
package com.galrorel.app.videodownloader.data.usecase

import com.galrorel.app.videodownloader.data.database.VideoDao

class CreateVideoUseCase(val videoRepo: VideoDao)
