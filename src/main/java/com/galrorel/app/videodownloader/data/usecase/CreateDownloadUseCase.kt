/*
 * Wraps a DownloadDao as its only property.
 */
package com.galrorel.app.videodownloader.data.usecase

import com.galrorel.app.videodownloader.data.database.DownloadDao

class CreateDownloadUseCase(val downloadRepo: DownloadDao)
